/*
 * Holds a context and reads, on each call, the launching activity's intent extras and the shared
 * preferences; nothing is cached, so every call reflects the current intent and stored values.
 */
package settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import util.AppUtils;

/**
 * What start-up needs to know: the runtime permissions the app asks for, the push parameter the
 * app was opened with, and stored settings by name.
 */
public class SettingsStore {

    /**
     * Runtime permissions the app declares and needs: the camera for scanning, the phone state
     * for the device id sent to the server, and location for the Wi-Fi scan results.
     */
    public static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * getPendingParam needs an activity here; any other context makes it return null.
     */
    private final Context context;

    public SettingsStore(Context context) {
        this.context = context;
    }

    /**
     * The push text of a tapped notification: the push service opens the app's start screen with
     * it as the extra "notificationParam". Null when the app was opened otherwise.
     */
    public String getPendingParam() {
        // Only an activity has a launching intent, so an application or service context falls
        // through to null.
        if (context instanceof Activity) {
            Bundle extras = ((Activity) context).getIntent().getExtras();
            if (extras != null) {
                return extras.getString("notificationParam");
            }
        }
        return null;
    }

    /**
     * A stored text setting by its name, or null when none is stored.
     */
    public String getSetting(String key) {
        // The default paired with the key is null, so an absent setting reads as null; a stored
        // value that is not text makes the cast inside getPref throw ClassCastException.
        return AppUtils.getPref(context, new Pair<String, String>(key, null), String.class);
    }
}
