/*
 * Checks the first-boot path from start to finish. An installed package is registered with the
 * package manager shadow, the boot broadcast is sent, and the test polls until the "boot_update"
 * flag is set. It treats that flag as the sign that seeding is done, so it reads list membership,
 * the stored update time and the receiver's state only after the flag appears.
 */
package com.oplus.securepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.oplus.securepay.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.checklist.AppListStorage;
import app.checklist.AppListUpdater;

/** The first boot seeds the protected lists through SecurePayWork; the receiver then turns itself off. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedBroadcastReceiverTest {

    @Test
    public void bootSeedsTheListsAndDisablesTheReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.lastUpdateTime = 1234;
        shadowOf(app.getPackageManager()).installPackage(wechat);

        app.sendBroadcast(new Intent("oplus.intent.action.BOOT_COMPLETED"));
        // Seeding runs off the test thread, so each round drains the main looper and then sleeps.
        // At most 200 rounds of 50 ms gives about ten seconds before the assertion below fails.
        for (int i = 0; i < 200 && !SharedPreferencesUtil.getBooleanOrFalse(app, "boot_update"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(SharedPreferencesUtil.getBooleanOrFalse(app, "boot_update"));
        assertTrue(AppListStorage.isProtectedApp(app, "com.tencent.mm"));
        // The stored time must equal the lastUpdateTime set above, 1234, so it comes from the
        // package info.
        assertEquals(1234, AppListUpdater.getUpdateTime(app, "com.tencent.mm"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootCompletedBroadcastReceiver.class)));
    }
}
