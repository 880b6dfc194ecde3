/*
 * Binder handed to a bound client, giving it direct access to the ConnectService it was built
 * with.
 */
package bluetooth;

import android.os.Binder;

import core.ConnectService;

/**
 * Hands the bound Bluetooth scanner service to its client.
 */
public class BluetoothBinder extends Binder {
    private final ConnectService service;

    public BluetoothBinder(ConnectService service) {
        this.service = service;
    }

    public ConnectService getService() {
        return service;
    }
}
