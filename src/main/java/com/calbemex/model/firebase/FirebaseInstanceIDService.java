/*
 * Sends a refreshed push token to the server, but only once READ_PHONE_STATE is granted. The token
 * thread blocks on LOCK until then and rechecks the permission on each wake-up. tokenReady records
 * that a refresh has started.
 */
package com.calbemex.model.firebase;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.concurrent.atomic.AtomicBoolean;

import app.remote.ServerHelper;

/**
 * Sends a new push token to the server. The token goes with the device id, which needs the phone
 * state permission, so the send waits on LOCK until SplashActivity has the permissions.
 */
public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static final Object LOCK = new Object();
    public static AtomicBoolean tokenReady = new AtomicBoolean(false);

    @Override
    public void onTokenRefresh() {
        // wait releases LOCK while blocked. The thread proceeds only after some other code calls
        // notify on LOCK and the permission check then passes, so a wake-up without the permission
        // just waits again.
        synchronized (LOCK) {
            tokenReady.set(true);
            while (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    // An interrupted wait returns without sending the token.
                    return;
                }
            }
        }
        // Runs outside the lock, so the network call never holds LOCK.
        new ServerHelper(this).refreshToken();
    }
}
