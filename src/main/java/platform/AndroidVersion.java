/*
 * Compares the running SDK_INT with KitKat (API level 19) and Oreo (API level 26); each check is
 * true on that version and every later one.
 */
package platform;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public final class AndroidVersion {

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
