/*
 * A bound Bluetooth service whose onBind returns a single BluetoothBinder built around it.
 * onCreate sets connectionType before calling the base onCreate, so the value is already set when
 * the base class runs. onDestroy closes the connection before base teardown.
 */
package com.evrovan.bluetooth.connect;

import android.content.Intent;
import android.os.IBinder;

import bluetooth.BluetoothBinder;
import bluetoothconfig.BluetoothConstants;
import core.ConnectService;

public class ATService extends ConnectService {

    private final IBinder binder = new BluetoothBinder(this);

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        connectionType = BluetoothConstants.CONNECTION_TYPE;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        closeConnection();
        stopSelf();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
