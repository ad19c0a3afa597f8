/*
 * Checks how app start seeds the protected-app list from the bundled asset and when a later start
 * overwrites the stored list. The first start is awaited through the storage read helpers. The
 * test then fakes an earlier seeding by writing the init flag, the list version and a different
 * list file, and calls onCreate again twice. The second of those calls only differs by a lower
 * stored version. Shared preferences, the protectapp.xml file and the system config entry are
 * state shared between the app and the test, so each step waits for background work before
 * asserting.
 */
package com.oplus.securepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.oplus.securepay.util.AppConfigUtils;
import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.util.OplusCommonConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.checklist.AppListStorage;

/** App start: the protected payment apps are seeded from the asset protect_app_init.xml. */
@RunWith(RobolectricTestRunner.class)
public class SecurePayApplicationTest {
    /** The version element of src/main/assets/protect_app_init.xml. */
    private static final int ASSET_VERSION = 1;

    @Test
    public void startSeedsListAndLaterStartCopiesAssetOnlyWhenItsVersionIsNewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SecurePayApplication);
        // Start-up seeds the list in the background, so this polls until exactly six distinct
        // packages are stored.
        List<String> packages = awaitProtectedPackages(app, 6);
        assertTrue(packages.contains("com.eg.android.AlipayGphone"));
        // The stored list also carries activity-level entries, not only package names.
        assertTrue(AppConfigUtils.getContentList(AppListStorage.getProtectedAppList(app, 0))
                .contains("com.tencent.mm.plugin.wallet.pay.ui.WalletPayUI"));

        // An earlier start seeded the enabled list, and the stored list now differs from the asset.
        File listFile = app.getFileStreamPath("protectapp.xml");
        // These three writes imitate an earlier start: init done, version equal to the asset's,
        // and a list file that no longer matches the asset.
        SharedPreferencesUtil.putBoolean(app, "app_list_init", true);
        SharedPreferencesUtil.putInt(app, "pay_app_list_version", ASSET_VERSION);
        Files.writeString(listFile.toPath(), "<protectapp><item pkg=\"com.example.pay\"/></protectapp>");
        // A fixed sleep rather than polling, because the expected outcome is that nothing changes.
        app.onCreate();
        Thread.sleep(1500);
        assertFalse(Files.readString(listFile.toPath()).contains("AlipayGphone"));

        // One below the asset version makes the asset newer, so this start must copy it over the
        // stored file.
        SharedPreferencesUtil.putInt(app, "pay_app_list_version", ASSET_VERSION - 1);
        // Clearing the published entry to an empty bundle lets the loop below tell the new publish
        // apart from the earlier one.
        OplusCommonConfig.getInstance().putConfigInfoAsUser("secure_pay_protect_config", new Bundle(), 1, 0);
        app.onCreate();
        // The copied list is published to the system config last.
        Bundle published = null;
        // Polls for up to 100 × 50 ms, about 5 s. Publishing is the last step, so a non-empty
        // result means the file copy and the version write are already done.
        for (int i = 0; i < 100 && (published == null || published.isEmpty()); i++) {
            Thread.sleep(50);
            published = OplusCommonConfig.getInstance().getConfigInfoAsUser("secure_pay_protect_config", 1, 0);
        }
        assertTrue(Files.readString(listFile.toPath()).contains("AlipayGphone"));
        assertEquals(ASSET_VERSION, SharedPreferencesUtil.getInt(app, "pay_app_list_version"));
        // The republished list equals the one from the first seeding, since both came from the
        // same asset.
        assertEquals(packages, published.getStringArrayList("protected_list"));
    }

    /**
     * Reads the stored protected list for user 0 and reduces it to distinct package names.
     */
    private static List<String> protectedPackages(Application app) {
        return AppConfigUtils.getDistinctPackages(AppListStorage.getProtectedAppList(app, 0));
    }

    private static List<String> awaitProtectedPackages(Application app, int count) throws InterruptedException {
        // Waits up to 100 × 50 ms; the assert after the loop turns a timeout into a failure that
        // shows the last count.
        for (int i = 0; i < 100 && protectedPackages(app).size() != count; i++) {
            Thread.sleep(50);
        }
        List<String> packages = protectedPackages(app);
        assertEquals(count, packages.size());
        return packages;
    }
}
