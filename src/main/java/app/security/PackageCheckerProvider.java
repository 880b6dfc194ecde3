/*
 * Hands out one shared PackageChecker per process through a static provider instance, creating it
 * lazily on the first call. The checker keeps the application context when there is one, otherwise
 * the context passed in; contexts given on later calls are ignored.
 */
package app.security;

import android.content.Context;

public class PackageCheckerProvider {
    private static PackageCheckerProvider instance = new PackageCheckerProvider();
    private PackageChecker packageChecker = null;

    public static PackageChecker getInstance(Context context) {
        return instance.getPackageChecker(context);
    }

    public synchronized PackageChecker getPackageChecker(Context context) {
        if (this.packageChecker == null) {
            Context appContext;
            if (context.getApplicationContext() != null) {
                appContext = context.getApplicationContext();
            } else {
                appContext = context;
            }
            this.packageChecker = new PackageChecker(appContext);
        }
        return this.packageChecker;
    }
}
