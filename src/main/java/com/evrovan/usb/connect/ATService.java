/*
 * A bound service for a USB accessory. onCreate registers a receiver for the permission, attach
 * and detach broadcasts, then builds a UsbConnection with that receiver, wires in
 * ConnectionListener and starts a poll timer. Once the listener reports a connection,
 * startConnection starts the read thread chosen by READ_MODE. AccessoryListener reopens the
 * accessory on attach and rebuilds the connection on detach. setupUsbReceiver must run before
 * initConnection, because the connection is constructed with usbReceiver. onDestroy undoes the
 * receiver and timer and closes the connection.
 */
package com.evrovan.usb.connect;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.util.Log;

import accessory.UsbReceiver;
import connectconfig.ConnectConstants;
import core.ConnectService;
import usb.UsbBinder;
import usb.UsbConnection;
import usb.UsbReadThread;

import java.util.Timer;

/**
 * 服务连接
 */
public class ATService extends ConnectService {
    private final IBinder binder = new UsbBinder(this);

    private UsbReceiver usbReceiver = null;//usb接收器

    private void setupUsbReceiver() {
        usbReceiver = new UsbReceiver();
        IntentFilter mIntentFilter = new IntentFilter("com.gs.USB_PERMISSION");
        mIntentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        mIntentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        registerReceiver(usbReceiver, mIntentFilter);
        // The attach and detach events reach AccessoryListener, which calls back into this
        // service.
        usbReceiver.setAccessoryListener(new AccessoryListener(this));
    }

    Timer pollTimer;

    private void startPolling() {
        pollTimer = new Timer();
        // The first poll runs after 500 ms and then every 2000 ms, until PollTask cancels the
        // timer when pollState returns 0.
        pollTimer.schedule(new PollTask(this), 500, 2000);
    }

    /**
     * Package-private so AccessoryListener can rebuild the connection after a detach; each call
     * also starts a new poll timer.
     */
    final void initConnection() {
        connection = new UsbConnection(this, connectionType, usbReceiver);
        ((UsbConnection) connection).setConnectStateListener(new ConnectionListener(this));
        startPolling();
    }

    /**
     * With mode 0, the connection itself is the thread that runs. With mode 1 or 2, a
     * UsbReadThread wraps the connection and is also kept in readThread. Any other mode starts
     * nothing.
     */
    final void startConnection() {
        Thread thread;
        switch (ConnectConstants.READ_MODE) {
            case 0:
                thread = connection;
                break;
            case 1:
            case 2:
                UsbReadThread usbReadThread = new UsbReadThread(getApplicationContext(), connection);
                thread = usbReadThread;
                readThread = usbReadThread;
                break;
            default:
                return;
        }
        thread.start();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectionType = ConnectConstants.USB_CONNECTION_TYPE;
        instance = this;
        setupUsbReceiver();
        initConnection();
    }

    @Override
    public void onDestroy() {

        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
        }
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        closeConnection();
        stopSelf();
        Log.i("Usb", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (connection != null) {
            ((UsbConnection) connection).release();
        }
        sendCommand("{G1}");
        Log.i("Usb", "Unbind");
        return super.onUnbind(intent);
    }

}
