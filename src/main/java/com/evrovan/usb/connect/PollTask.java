/*
 * A timer task that asks the USB connection for its poll state and stops the service's poll timer
 * once that state is 0.
 */
package com.evrovan.usb.connect;

import usb.UsbConnection;

import java.util.TimerTask;

class PollTask extends TimerTask {
    final ATService service;

    PollTask(ATService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (((UsbConnection) service.connection).pollState() == 0) {
            service.pollTimer.cancel();
        }
    }
}
