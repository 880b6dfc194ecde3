/*
 * A Binder carrying a reference to the ConnectService; a client bound in the same process casts to
 * it and calls getService.
 */
package usb;

import android.os.Binder;

import core.ConnectService;

/**
 * Hands the bound USB scanner service to its client.
 */
public class UsbBinder extends Binder {
    private final ConnectService service;

    public UsbBinder(ConnectService service) {
        this.service = service;
    }

    public ConnectService getService() {
        return service;
    }
}
