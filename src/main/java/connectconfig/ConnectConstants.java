/*
 * Holds the USB link's constants and shared state, and starts or stops the link service by binding
 * it from a given context.
 */
package connectconfig;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrovan.usb.connect.ATService;

/**
 * The USB accessory scanner link: its type, how replies are read (0 = by the connection thread,
 * 1 and 2 = by a UsbReadThread), and connect/disconnect, which bind and unbind its service.
 */
public final class ConnectConstants {
    public static final int USB_CONNECTION_TYPE = 1;
    public static final int READ_MODE = 1;

    /** 1 while connected, else 0. */
    public static int connectionState;

    /**
     * One shared object, so disconnect unbinds the binding connect made; unbinding a connection
     * that was never bound makes Android throw IllegalArgumentException, so disconnect must follow
     * connect.
     */
    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binding alone keeps the link service running.
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static void connect(Context context) {
        // BIND_AUTO_CREATE creates the service when it is not running, and it lives while the
        // binding lasts.
        context.bindService(new Intent(context, ATService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void disconnect(Context context) {
        context.unbindService(serviceConnection);
        connectionState = 0;
    }
}
