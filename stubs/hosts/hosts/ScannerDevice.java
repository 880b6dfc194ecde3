package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.UUID;

/**
 * Stands in for the hardware barcode scanner (GS commands such as {G1066}) as a USB accessory or a
 * paired Bluetooth SPP device, on Robolectric's UsbManager and Bluetooth shadows. USB: the link is
 * the file Robolectric's UsbManager opens for the accessory, so the device sees every command
 * written (it sends no replies). Bluetooth: the link is the socket's local pipes, both ways; the
 * test runs with @Config(shadows = ScannerDevice.Radio.class) so the device knows its socket.
 */
public final class ScannerDevice {
    public static final UsbAccessory ACCESSORY =
            new UsbAccessory("GS", "Scanner", "Barcode scanner", "1.0", null, "0001");

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static UsbManager usb() {
        return (UsbManager) app().getSystemService(Context.USB_SERVICE);
    }

    /** Plugs the scanner in (a fresh link) with the user's permission; with broadcast, the system says so. */
    public static void attachUsb(boolean broadcast) throws IOException {
        Files.deleteIfExists(usbLink());
        shadowOf(usb()).setAttachedUsbAccessory(ACCESSORY);
        shadowOf(usb()).grantPermission(ACCESSORY);
        if (broadcast) {
            app().sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
                    .putExtra(UsbManager.EXTRA_ACCESSORY, ACCESSORY));
        }
    }

    public static void detachUsb() {
        shadowOf(usb()).setAttachedUsbAccessory(null);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
                .putExtra(UsbManager.EXTRA_ACCESSORY, ACCESSORY));
    }

    /** All the commands that reached the scanner over USB. */
    public static String usbReceived() throws IOException {
        return new String(Files.readAllBytes(usbLink()), StandardCharsets.UTF_8);
    }

    private static Path usbLink() {
        return RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file");
    }

    /** Turns Bluetooth on with the scanner paired. */
    public static void pairBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(
                Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
    }

    /** Reads the next command of the given length that the app sent over Bluetooth. */
    public static String bluetoothReceived(int length) throws IOException {
        byte[] data = new byte[length];
        InputStream in = shadowOf(Radio.socket).getOutputStreamSink();
        int n = 0;
        while (n < length) {
            n += in.read(data, n, length - n);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /** The scanner answers over Bluetooth. */
    public static void bluetoothReply(String reply) throws IOException {
        OutputStream out = shadowOf(Radio.socket).getInputStreamFeeder();
        out.write(reply.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }


    /** The paired scanner's radio: remembers the socket the app opens to it. */
    @Implements(BluetoothDevice.class)
    public static class Radio extends ShadowBluetoothDevice {
        static BluetoothSocket socket;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            socket = super.createRfcommSocketToServiceRecord(uuid);
            return socket;
        }
    }
}
