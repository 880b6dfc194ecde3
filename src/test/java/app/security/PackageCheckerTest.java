/*
 * Checks under Robolectric that the PackageChecker from PackageCheckerProvider describes the app's
 * own package. It covers application info, label, package info, the packages of its own uid and
 * the calling-package check. Neither the checker nor InstantAppDetector reports an instant app.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import com.calbemex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PackageCheckerTest {
    @Test
    public void answersForOwnPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        PackageChecker checker = PackageCheckerProvider.getInstance(context);
        assertEquals(pkg, checker.getApplicationInfo(pkg, 0).packageName);
        // The label must equal the app_name string resource.
        assertEquals(context.getString(R.string.app_name), checker.getApplicationLabel(pkg).toString());
        assertEquals(pkg, checker.getPackageInfo(pkg, 0).packageName);
        assertTrue(Arrays.asList(checker.getPackagesForUid(Process.myUid())).contains(pkg));
        // The same uid matches the app's own package but not another package name.
        assertTrue(checker.checkCallingPackage(Process.myUid(), pkg));
        assertFalse(checker.checkCallingPackage(Process.myUid(), "com.example.other"));
        assertFalse(checker.isCallingAppInstant());
        assertFalse(InstantAppDetector.isInstantApp(context));
    }
}
