/*
 * Wraps a Context and its PackageManager for permission and package lookups about this process or
 * a binder caller. Most methods pass straight through; isCallingAppInstant and checkCallingPackage
 * combine the Binder caller identity with version-dependent APIs, and the own-process case is
 * handed to InstantAppDetector and its cache.
 */
package app.security;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import platform.AndroidVersion;

public class PackageChecker {
    private final Context context;

    public PackageChecker(Context context) {
        this.context = context;
    }

    public int checkPermission(String permName) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, covering an IPC caller
        // as well as this process itself.
        return this.context.checkCallingOrSelfPermission(permName);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getApplicationLabel(String packageName) throws PackageManager.NameNotFoundException {
        // ApplicationInfo is looked up with flags 0 first, so an unknown package throws
        // NameNotFoundException before any label is read.
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public String[] getPackagesForUid(int uid) {
        return this.context.getPackageManager().getPackagesForUid(uid);
    }

    public boolean isCallingAppInstant() {
        // Outside a binder transaction the calling uid equals this process's uid, so local calls
        // take this branch.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppDetector.isInstantApp(this.context);
        }
        if (!AndroidVersion.isAtLeastOreo()) {
            return false;
        }
        // A null name means the uid maps to no known package, which counts as not instant.
        String caller = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
        if (caller != null) {
            return this.context.getPackageManager().isInstantApp(caller);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkCallingPackage(int uid, String packageName) {
        if (AndroidVersion.isAtLeastKitKat()) {
            try {
                ((AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE)).checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        }
        // Before KitKat, membership is checked by scanning the uid's packages; a null package name
        // or a null list gives false.
        String[] packages = this.context.getPackageManager().getPackagesForUid(uid);
        boolean packageAllowed = false;
        if (packageName != null && packages != null) {
            for (int i = 0; i < packages.length; i++) {
                if (packageName.equals(packages[i])) {
                    packageAllowed = true;
                    break;
                }
            }
        }
        return packageAllowed;
    }
}
