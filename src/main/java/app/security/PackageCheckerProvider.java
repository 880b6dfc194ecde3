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
            Context context2;
            if (context.getApplicationContext() != null) {
                context2 = context.getApplicationContext();
            } else {
                context2 = context;
            }
            this.packageChecker = new PackageChecker(context2);
        }
        return this.packageChecker;
    }
}
