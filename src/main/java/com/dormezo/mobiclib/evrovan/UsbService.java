/*
 * Holds a connection open for the service's lifetime. onCreate connects through ConnectConstants
 * and sets its shared connectionState to 1, and onDestroy disconnects using the context saved at
 * creation.
 */
package com.dormezo.mobiclib.evrovan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import connectconfig.ConnectConstants;

public class UsbService extends Service {
    private Context serviceContext;
    @Override
    public void onCreate() {
        super.onCreate();
        this.serviceContext = this;
        ConnectConstants.connect(this);
        ConnectConstants.connectionState = 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        ConnectConstants.disconnect(this.serviceContext);
        super.onDestroy();
    }
}
