package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), the push service's device
 * token, which cannot be had here. The token is made by this stand-in: one random id per process,
 * as opaque to the app's server as the real one.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    /**
     * Never null and new in each process in this stub, unlike Firebase, whose getToken can give
     * null until a token has been fetched and whose token lasts across restarts of the app.
     */
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
