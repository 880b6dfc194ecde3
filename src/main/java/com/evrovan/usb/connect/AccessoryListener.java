/*
 * Turns accessory events into connection actions on the service. On attach, it opens the accessory
 * on the current UsbConnection. On detach, it cancels any existing connection and calls
 * initConnection, which builds a fresh connection and starts polling again.
 */
package com.evrovan.usb.connect;

import android.hardware.usb.UsbAccessory;

import accessory.UsbAccessoryListener;
import usb.UsbConnection;

class AccessoryListener implements UsbAccessoryListener {
    final ATService service;

    AccessoryListener(ATService service) {
        this.service = service;
    }


    @Override
    public void onAccessoryAttached(UsbAccessory accessory) {
        ((UsbConnection) service.connection).openAccessory(accessory);
    }

    @Override
    public void onAccessoryDetached() {
        if (service.connection != null) {
            service.connection.cancel();
        }
        service.initConnection();
    }
}
