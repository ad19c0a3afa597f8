/*
 * Checks that uninstalling the listed malicious apps removes exactly those packages and leaves the
 * others. VirusAppManager hands the deletes to background work. The loop keeps the main looper
 * running and completes pending uninstall callbacks until the package manager has recorded two
 * deletions.
 */
package com.oplus.securepay.category.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.oplus.securepay.util.SecurePayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Fixing a malicious-app risk uninstalls the apps through SecurePayWork (Android 14+: the platform IPC). */
@RunWith(RobolectricTestRunner.class)
public class UninstallVirusAppsTest {

    @Test
    public void uninstallDeletesThePackagesFromTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // A third, unrelated package checks that only the named packages are removed.
        for (String pkg : new String[] {"com.bad.one", "com.bad.two", "com.good.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            packageManager.installPackage(info);
        }
        VirusAppManager.uninstallVirusApps(app, "com.bad.one", "com.bad.two");
        // Up to 200 rounds of about 50 ms, ending early once two deletions are recorded.
        for (int i = 0; i < 200 && packageManager.getDeletedPackages().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // The system finishes the deletes it was asked for.
            packageManager.doPendingUninstallCallbacks();
        }
        // Exactly two deletions, both named packages gone, and the unrelated one still installed.
        assertEquals(2, packageManager.getDeletedPackages().size());
        assertTrue(!SecurePayUtils.isPackageInstalled(app, "com.bad.one") && !SecurePayUtils.isPackageInstalled(app, "com.bad.two"));
        assertTrue(SecurePayUtils.isPackageInstalled(app, "com.good.app"));
    }
}
