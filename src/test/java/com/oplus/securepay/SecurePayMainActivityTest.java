/*
 * Drives the launcher activity through its three outcomes: the list of protected payment apps, the
 * empty screen and the disabled screen. The launch helper builds the activity from the manifest's
 * launch intent. It then waits until a fragment is attached and pumps the main looper so the
 * background scan can post its header result. The first test also toggles one app off and checks
 * every place that change reaches: the preference, enabledapp.xml, the published system config, a
 * per-package preference flag and a reset broadcast.
 */
package com.oplus.securepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceCategory;

import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.securepay.widget.ProtectAppPreference;
import com.oplus.securepay.widget.ScanPreference;
import com.oplus.util.OplusCommonConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.securepay.main.ResourceIds;
import app.securepay.main.SecurePayDisabledFragment;
import app.securepay.main.SecurePayMainFragment;
import app.securepay.main.ViewIds;

/** The launcher activity shows the protected payment apps, the empty screen or the disabled screen. */
@RunWith(RobolectricTestRunner.class)
public class SecurePayMainActivityTest {
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    private static final String WECHAT = "com.tencent.mm";

    @Test
    public void twoInstalledAppsAreListedWithSwitchesAndSwitchingOneOffUnprotectsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both packages are installed without providers; installing them is enough for them to
        // appear in the list.
        StandInProviders.install(app, ALIPAY, null, null);
        StandInProviders.install(app, WECHAT, null, null);
        SecurePayMainActivity activity = launch(app);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        assertTrue(fragment instanceof SecurePayMainFragment);
        SecurePayMainFragment main = (SecurePayMainFragment) fragment;
        PreferenceCategory apps = main.findPreference("category_protected_apps");
        // One row per installed protected app, so two here.
        assertEquals(2, apps.getPreferenceCount());
        ProtectAppPreference alipay = main.findPreference(ALIPAY);
        // A newly listed app starts protected.
        assertTrue(alipay.isChecked());
        assertTrue(((ProtectAppPreference) main.findPreference(WECHAT)).isChecked());
        assertTrue(enabledList(app).contains(ALIPAY));
        // The scan header ran to its result, one row per scanned category with a risk.
        TextView status = activity.findViewById(ViewIds.scanStatus);
        // The default device state in these tests holds at least one risk, so the header ends on
        // the risky text rather than a safe one.
        assertEquals(app.getString(ResourceIds.scanResultRisky), status.getText().toString());
        PreferenceCategory rows = main.findPreference("category_scan_result");
        assertTrue(rows.getPreferenceCount() > 0);
        assertTrue(rows.getPreference(0) instanceof ScanPreference);

        // A click toggles the switch off; the writes behind it run off the main thread, hence
        // idle().
        alipay.performClick();
        idle();
        assertFalse(alipay.isChecked());
        assertFalse(enabledList(app).contains(ALIPAY));
        assertTrue(enabledList(app).contains(WECHAT));
        // The change is published to the system config as well as written to the local file.
        assertFalse(OplusCommonConfig.getInstance().getConfigInfoAsUser("secure_pay_config", 1, 0)
                .getStringArrayList("enabled_list").contains(ALIPAY));
        // The user_change_ flag records that this package's switch was set by the user.
        assertTrue(SharedPreferencesUtil.getBooleanOrFalse(app, "user_change_" + ALIPAY));
        // findFirst().get() throws when no reset broadcast was sent, which fails the test.
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "oplus.intent.action.SECURE_PAY_RESET_SWITCH".equals(i.getAction())).findFirst().get();
        assertEquals(ALIPAY, sent.getStringExtra("secure_pkg_name"));
    }

    @Test
    public void noInstalledAppShowsEmptyScreenAndProtectionOffShowsDisabledScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No protected package is installed in this run, so the empty screen is chosen.
        SecurePayMainActivity activity = launch(app);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer)
                instanceof SecurePayEmptyFragment);

        StandInProviders.install(app, ALIPAY, null, null);
        // With a protected app installed, setting secure_pay_switch to 0 makes a fresh launch pick
        // the disabled screen.
        Settings.Secure.putInt(app.getContentResolver(), "secure_pay_switch", 0);
        activity = launch(app);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer)
                instanceof SecurePayDisabledFragment);
    }

    private static SecurePayMainActivity launch(Application app) throws Exception {
        // With the choreographer paused, frame callbacks run only when the looper clock is
        // advanced by the idle calls below.
        ShadowChoreographer.setPaused(true);
        Settings.Secure.putInt(app.getContentResolver(), "key_phonemanager_service", 1);
        // Granted up front so the screen never stops to ask. ScanTaskTest shows that a missing
        // contacts permission pauses the scan.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.POST_NOTIFICATIONS");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null intent would mean the package declares no launcher activity.
        assertNotNull(intent);
        SecurePayMainActivity activity = Robolectric.buildActivity(SecurePayMainActivity.class, intent)
                .setup().visible().get();
        // The fragment is attached asynchronously, so this polls for up to about 5 s, idling the
        // main looper each round.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Gives the scan started by the screen time to reach its result before assertions.
        idle();
        return activity;
    }

    private static void idle() throws InterruptedException {
        // Fifty rounds of 100 ms looper time plus 10 ms real sleep: about 5 s of virtual time and
        // 0.5 s of wall time. The real sleep gives worker threads a chance to post back.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static String enabledList(Application app) throws Exception {
        // Returns the raw XML text; callers test membership by substring.
        return Files.readString(app.getFileStreamPath("enabledapp.xml").toPath());
    }
}
