package app.security;

import android.content.Context;

import platform.AndroidVersion;

public class InstantAppDetector {
    private static Context cachedContext;
    private static Boolean cachedInstantApp;

    public static synchronized boolean isInstantApp2(Context context) {
        Context context2 = context.getApplicationContext();
        if (!(cachedContext == null || cachedInstantApp == null || cachedContext != context2)) {
            return cachedInstantApp.booleanValue();
        }
        cachedInstantApp = null;
        if (AndroidVersion.isAtLeastOreo()) {
            cachedInstantApp = Boolean.valueOf(context2.getPackageManager().isInstantApp());
        } else {
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantApp = Boolean.valueOf(true);
            } catch (ClassNotFoundException e) {
                cachedInstantApp = Boolean.valueOf(false);
            }
        }
        cachedContext = context2;
        return cachedInstantApp.booleanValue();
    }
}
