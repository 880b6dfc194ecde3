package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the token service base of Firebase Instance ID (com.google.firebase:firebase-iid),
 * which cannot be had here. The push service starts it (action
 * com.google.firebase.INSTANCE_ID_EVENT) when the device's token is new; it then calls
 * {@link #onTokenRefresh()} off the main thread and stops itself.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // This stub ignores the intent and calls onTokenRefresh on a new thread for every start,
        // whatever its action; Firebase's service calls it only for the token-refresh event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onTokenRefresh();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
