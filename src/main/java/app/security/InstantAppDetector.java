/*
 * Decides whether the running app is an instant app and caches the answer per application context
 * in two static fields. The method is synchronized so the cached context and flag are read and
 * written together; Oreo and later ask the PackageManager, while older releases probe the class
 * loader.
 */
package app.security;

import android.content.Context;

import platform.AndroidVersion;

public class InstantAppDetector {
    private static Context cachedContext;
    private static Boolean cachedInstantApp;

    public static synchronized boolean isInstantApp(Context context) {
        Context appContext = context.getApplicationContext();
        // The cached answer is used only when both fields are set and the stored context is the
        // same object as the current application context.
        if (!(cachedContext == null || cachedInstantApp == null || cachedContext != appContext)) {
            return cachedInstantApp;
        }
        cachedInstantApp = null;
        if (AndroidVersion.isAtLeastOreo()) {
            cachedInstantApp = appContext.getPackageManager().isInstantApp();
        } else {
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantApp = true;
            } catch (ClassNotFoundException e) {
                cachedInstantApp = false;
            }
        }
        cachedContext = appContext;
        return cachedInstantApp;
    }
}
