/*
 * Checks the background scan service that starts when a protected payment app comes to the front.
 * It covers where the result goes: a dialog, a secondary-home overlay, a notification, a
 * live-alert card or a fluid card. It also covers what stops the service. startScan puts a package
 * in the static top-app list and resolves the service from the manifest by action.
 * awaitDetectionResult then waits for the result broadcast, while idle() advances real time and
 * looper time together. Static state, such as top apps, feature flags, the UI manager singleton
 * and the switch-manager version, is reset in setup or at the end of the test that changes it.
 */
package com.oplus.securepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.OplusActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.pantanal.seedling.util.SeedlingTool;
import com.oplus.securepay.secondaryhome.SecondHomeDetectRootLayout;
import com.oplus.splitscreen.OplusSplitScreenManager;
import com.oplus.securepay.scan.FixRiskService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.checklist.AppListStorage;
import app.fold.FoldSettingsHelper;
import app.nordevia.ScanUIManager;
import app.securepay.main.ResourceIds;
import app.securepay.main.ViewIds;

/** The background scan a protected payment app's coming to the front starts, and its result. */
@RunWith(RobolectricTestRunner.class)
public class SecurityScanServiceTest {
    static final String ALIPAY = "com.eg.android.AlipayGphone";
    private Application app;

    @Before
    public void prepareDevice() throws Exception {
        // The protected package and the platform package are installed before each test.
        app = RuntimeEnvironment.getApplication();
        StandInProviders.install(app, ALIPAY, null, null);
        StandInProviders.install(app, "com.oplus.appplatform", null, null);
        // App start seeds the protected list in the background; scanning before it exists would
        // treat every package as unprotected.
        for (int i = 0; i < 100 && AppListStorage.getProtectedAppList(app, 0).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The one risk on this device: the default SMS app is not the system messages app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // Overlay permission on by default selects the dialog path; one test turns it off.
        ShadowSettings.setCanDrawOverlays(true);
        // These statics survive between tests, so each test starts with no top app, no features
        // and no UI manager instance.
        OplusActivityManager.topAppInfos.clear();
        OplusFeatureConfigManager.FEATURES.clear();
        ScanUIManager.setInstance(null);
    }

    @Test
    public void protectedAppWithRiskShowsTheRiskDialogAndBroadcastsRisk() throws Exception {
        ServiceController<?> service = startScan(ALIPAY, true);
        // In these tests, 1001 is the result broadcast for a scan that found the risk, and 1004
        // the one for an all-safe scan.
        assertEquals(1001, awaitDetectionResult());
        // getLatestDialog is only non-null if the service showed a dialog; the cast assumes it is
        // an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(ResourceIds.defaultSmsDialogTitle), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        service.destroy();
    }

    @Test
    public void unfoldedTheRiskDialogShowsInTheSecondaryHomeOverlay() throws Exception {
        // Folding mode 0 makes the helper report the unfolded state after the refresh; the same
        // pair of calls with -1 at the end restores it for the next test.
        Settings.Global.putInt(app.getContentResolver(), "oplus_system_folding_mode", 0);
        FoldSettingsHelper.INSTANCE.refreshFoldingMode();
        ServiceController<?> service = startScan(ALIPAY, true);
        assertEquals(1001, awaitDetectionResult());
        // The overlay is added after the result broadcast, so extra time is let pass.
        idle(500);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // Assumes the overlay is the first and only view added to the window manager.
        SecondHomeDetectRootLayout overlay = (SecondHomeDetectRootLayout) windows.getViews().get(0);
        // The overlay is added with window type 2038 and shows the same default-SMS title as the
        // dialog.
        assertEquals(2038, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
        assertEquals(app.getString(ResourceIds.defaultSmsDialogTitle), ((TextView) overlay.findViewById(ViewIds.tvTitle)).getText().toString());
        service.destroy();
        Settings.Global.putInt(app.getContentResolver(), "oplus_system_folding_mode", -1);
        FoldSettingsHelper.INSTANCE.refreshFoldingMode();
    }

    @Test
    public void withoutOverlayPermissionTheRiskIsNotifiedInstead() throws Exception {
        // Without overlay permission no dialog may be shown, so the risk goes to a notification.
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<?> service = startScan(ALIPAY, true);
        assertEquals(1001, awaitDetectionResult());
        assertNull(ShadowDialog.getLatestDialog());
        List<Notification> notifications = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications();
        assertFalse(notifications.isEmpty());
        service.destroy();
    }

    @Test
    public void allSafeBroadcastsSafeAndShowsNoDialog() throws Exception {
        // Making the system messages app the default SMS app removes the only risk on this device.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        ServiceController<?> service = startScan(ALIPAY, true);
        assertEquals(1004, awaitDetectionResult());
        assertNull(ShadowDialog.getLatestDialog());
        service.destroy();
    }

    @Test
    public void unprotectedPackageIsNotScanned() throws Exception {
        // Installed but not in the protected list, so no scan runs and no result broadcast comes.
        StandInProviders.install(app, "com.example.game", null, null);
        ServiceController<?> service = startScan("com.example.game", true);
        // -1 is the helper's own value for no broadcast within about 6 s.
        assertEquals(-1, awaitDetectionResult());
        service.destroy();
    }

    @Test
    public void paymentAppLeavingTheFrontStopsTheService() throws Exception {
        ServiceController<?> service = startScan(ALIPAY, true);
        assertEquals(1001, awaitDetectionResult());
        // Clearing the top apps means that, when the service checks again, the payment app is no
        // longer in front.
        OplusActivityManager.topAppInfos.clear();
        // The system sends the switch, holding the permission the receiver asks for.
        shadowOf(app).grantPermissions("oppo.permission.OPPO_COMPONENT_SAFE");
        app.sendBroadcast(new Intent("oppo.intent.action.ROM_APP_CHANGE")
                .putExtra("pre_app_pkgname", ALIPAY).putExtra("next_app_pkgname", "com.android.launcher"));
        // Lets the receiver run and the service decide to stop.
        idle(1000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void liveUpdateNotificationsFixButtonReachesTheItemsFix() throws Exception {
        // With this feature the risk is shown as a notification card instead of a dialog.
        OplusFeatureConfigManager.FEATURES.add("oplus.software.support_lite_livealert");
        ServiceController<?> service = startScan(ALIPAY, true);
        assertEquals(1001, awaitDetectionResult());
        assertNull(ShadowDialog.getLatestDialog());
        // The card is looked up by its tag and by id 1001.
        Notification card = shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification("268451916", 1001);
        // The card's fix action is a PendingIntent stored in the notification extras.
        PendingIntent fix = card.extras.getParcelable("secure_pay_fix_service");
        Intent fixIntent = shadowOf(fix).getSavedIntent();
        // Starts the fix service directly with the intent the card would fire, as start id 2.
        Robolectric.buildService(FixRiskService.class, fixIntent).create().startCommand(0, 2);
        idle(100);
        // The default SMS item's fix asks the system to make the messages app the default again.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent ->
                "oppo.intent.action.SET_DEFAULT_APP".equals(sent.getAction()) && "com.android.mms".equals(sent.getStringExtra("app_pkg"))));
        service.destroy();
    }

    @Test
    public void fluidCardShowsTheRiskAndItsFixClickReachesTheItemsFix() throws Exception {
        // Both flags together send the result to a card through SeedlingTool instead of any dialog
        // or notification.
        OplusFeatureConfigManager.FEATURES.add("oplus.software.support_fluid_entry");
        SeedlingTool.setSupportNordeVia(true);
        ServiceController<?> service = startScan(ALIPAY, true);
        assertEquals(1001, awaitDetectionResult());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
        assertEquals("pantanal.intent.business.app.system.PAY_SCAN", SeedlingTool.SENT_INTENTS.get(0).getAction());
        // Calls the card widget provider's fix method, just as the card does on a click.
        app.getContentResolver().call(Uri.parse("content://com.oplus.securepay.PayScanCardWidgetProvider"), "onFixClick", null, null);
        idle(100);
        // The fix reaches the same default-SMS item fix as the notification route.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent ->
                "oppo.intent.action.SET_DEFAULT_APP".equals(sent.getAction()) && "com.android.mms".equals(sent.getStringExtra("app_pkg"))));
        service.destroy();
    }

    @Test
    public void withTheObserverApiThePaymentAppsExitStopsTheService() throws Exception {
        // With version 1 the service registers an app-switch observer instead of relying on the
        // app-change broadcast; this is reset to 0 at the end.
        OplusAppSwitchManager.APP_SWITCH_VERSION = 1;
        ServiceController<?> service = startScan(ALIPAY, true);
        assertEquals(1001, awaitDetectionResult());
        // Takes the first registered observer; only one is expected.
        OplusAppSwitchManager.OnAppSwitchObserver observer = OplusAppSwitchManager.getInstance().observers.keySet().iterator().next();
        // Packages to watch, and the activities of those protected only on their pay screens.
        OplusAppSwitchConfig config = OplusAppSwitchManager.getInstance().observers.get(observer);
        // Config key 2 holds whole packages to watch and key 1 the activity names.
        assertTrue(config.configs.get(2).contains(ALIPAY));
        assertTrue(config.configs.get(1).contains("com.tencent.mm.plugin.wallet.pay.ui.WalletPayUI"));
        OplusActivityManager.topAppInfos.clear();
        // Describes the payment app exiting while the launcher resumes.
        OplusAppExitInfo exit = new OplusAppExitInfo();
        exit.targetName = ALIPAY;
        exit.hasResumingActivity = true;
        exit.resumingPackageName = "com.android.launcher";
        exit.resumingWindowMode = 1;
        // Calls the observer directly, as the system would.
        observer.onAppExit(exit);
        idle(100);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        OplusAppSwitchManager.APP_SWITCH_VERSION = 0;
    }

    @Test
    public void timeoutKeepsTheServiceWhileTheAppStaysInFrontAndStopsItOnScreenOffOrSplitScreenEnd() throws Exception {
        ServiceController<?> service = startScan(ALIPAY, true);
        assertEquals(1001, awaitDetectionResult());
        // Moves 31 s of looper time. While the app is still in front, the timeout does not stop
        // the service.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // With the screen off, the next timeout stops the service.
        shadowOf(app.getSystemService(android.os.PowerManager.class)).turnScreenOn(false);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        shadowOf(app.getSystemService(android.os.PowerManager.class)).turnScreenOn(true);
        // The top-app list still holds the package from the first run, because destroy() does not
        // clear it. Passing false avoids adding it a second time.
        ServiceController<?> split = startScan(ALIPAY, false); // still in front
        // Still running after 600 ms while the app stays in front.
        idle(600);
        assertFalse(shadowOf(split.get()).isStoppedBySelf());
        OplusActivityManager.topAppInfos.clear();
        android.os.Bundle state = new android.os.Bundle();
        state.putBoolean("isInSplitScreenMode", false);
        // Drives the first split-screen observer with the leaving-split state; the stop happens
        // inside the call, so no idle is needed before the assert.
        OplusSplitScreenManager.getInstance().observers.get(0).onStateChanged("splitScreenModeChange", state);
        assertTrue(shadowOf(split.get()).isStoppedBySelf());
        split.destroy();
    }

    /** Puts the app in front and starts the service the way the system does. */
    static ServiceController<?> startScan(String pkg, boolean inFront) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only inFront adds the package to the top-app list the service reads to check what is in
        // front.
        if (inFront) {
            OplusAppInfo front = new OplusAppInfo();
            front.appInfo = app.getPackageManager().getApplicationInfo(pkg, 0);
            OplusActivityManager.topAppInfos.add(front);
        }
        // setPackage restricts resolution to this app, so the query below finds its own scan
        // service.
        Intent intent = new Intent("oplus.intent.action.SECURE_PAY_SCAN_RISK").setPackage(app.getPackageName())
                .putExtra("extra_key_app_pkg", pkg).putExtra("extra_key_pre_pkg", "com.android.launcher")
                .putExtra("extra_key_exit", false);
        // found.get(0) throws if the manifest declares no service for this action.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        intent.setComponent(new ComponentName(app, found.get(0).serviceInfo.name));
        // The service class is loaded by the resolved name, so the test follows whatever the
        // manifest declares.
        Class<? extends android.app.Service> cls = Class.forName(found.get(0).serviceInfo.name).asSubclass(android.app.Service.class);
        // Creates the service and delivers one start command with flags 0 and start id 1.
        ServiceController<?> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        return controller;
    }

    /** The detection_result the app broadcast, or -1 when none came within a few seconds. */
    static int awaitDetectionResult() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Sixty rounds of idle(100) give the scan about 6 s.
        for (int i = 0; i < 60; i++) {
            idle(100);
            // The list holds every broadcast of the test, so the first result sent is returned; 0
            // if it has no detection_result extra.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("oplus.securepay.action.DETECTION_RISK_RESULT".equals(sent.getAction())) {
                    return sent.getIntExtra("detection_result", 0);
                }
            }
        }
        return -1;
    }

    /** Lets the scan thread run while the main looper's clock moves on with it. */
    static void idle(long millis) throws InterruptedException {
        // The real sleep lets the scan thread work, then the looper clock is moved by the same
        // amount so delayed messages due by then are run.
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
