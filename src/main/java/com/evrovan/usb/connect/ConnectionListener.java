/*
 * Starts the service's read thread only when the connection reports that it is connected;
 * disconnect events are ignored.
 */
package com.evrovan.usb.connect;

import listener.ConnectStateListener;

class ConnectionListener implements ConnectStateListener {

    final ATService service;

    ConnectionListener(ATService service) {
        this.service = service;
    }

    @Override
    public void onConnectChanged(boolean isConnect) {
        if (isConnect) {
            service.startConnection();
        }
    }
}
