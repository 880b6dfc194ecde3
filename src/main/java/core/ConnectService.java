/*
 * Subclasses set connectionType and, for USB, connection. sendCommand writes through connection,
 * and for Bluetooth it first opens a connection on demand by trying each paired device; that
 * connection's reader thread then broadcasts the replies. closeConnection ends both the link and
 * any separate read thread.
 */
package core;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

import bluetoothconfig.BluetoothConstants;

/**
 * Base of the scanner link services (USB accessory and Bluetooth). The USB service builds its
 * connection itself; for Bluetooth the first command connects to a paired device over SPP.
 */
public abstract class ConnectService extends Service {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static ConnectService instance;

    public Connection connection;
    protected Thread readThread;
    protected int connectionType;

    /** Writes the command to the open link; false when there is none or the write fails. */
    public boolean sendCommand(String command) {
        // Only the Bluetooth type connects lazily; for any other type a missing connection makes
        // the command return false.
        if (connection == null && connectionType == BluetoothConstants.CONNECTION_TYPE) {
            connectBluetooth();
        }
        return connection != null && connection.write(command);
    }

    public void closeConnection() {
        if (connection != null) {
            connection.cancel();
            connection = null;
        }
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
    }

    /**
     * Tries paired devices in the adapter's order and keeps the first that accepts the socket; a
     * failure on one is logged and the next is tried, and if none answers, connection stays null.
     */
    private void connectBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.w("Bluetooth", "Bluetooth is off");
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            try {
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                Connection link = new Connection(this, connectionType);
                link.open(socket.getInputStream(), socket.getOutputStream(), socket);
                // Set before the reader starts, so the write in sendCommand right after this call
                // finds it.
                connection = link;
                link.start();
                return;
            } catch (IOException e) {
                Log.w("Bluetooth", "No link to " + device.getAddress(), e);
            }
        }
        Log.w("Bluetooth", "No paired scanner answers");
    }
}
