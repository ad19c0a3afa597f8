/*
 * Runs the scan engine against device states built by the test and checks which checks report a
 * risk and in what order. The first test builds four risks through providers, a sticky battery
 * broadcast, a system property, Wi-Fi and the default SMS app. It waits on a listener for a full
 * scan, then fixes one risk and checks that it turns safe. Other tests check the debugger-port
 * detection, the malicious-app check fed from the infected-app provider, and the sample-driven
 * checks with a denied contacts permission. Provider data lives in static fields, so each test
 * sets or clears it before registering the provider.
 */
package com.oplus.securepay.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import app.security.SecurityCategory;
import app.security.SecurityItem;
import com.oplus.secstatuschecks.SecurityChecks;
import com.oplus.phonemanager.RiskDataInternalProvider;
import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.securityguard.SecurityEventProvider;
import com.oplus.securitypermission.AppControlCenterProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The scan engine, run as the main screen runs it, decides every check from the device state. */
@RunWith(RobolectricTestRunner.class)
public class ScanTaskTest {

    @Test
    public void scanReportsExactlyTheDeviceRisksAndAFixedOneTurnsSafe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putInt(resolver, "key_phonemanager_service", 1);
        // Granted up front so the scan never stops in the permission wait the last test drives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS);
        // Location on and the Wi-Fi feature present make up the device state the Wi-Fi check
        // reads.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        // Risks: an SMS fraud event today, USB file transfer while plugged in, an open Wi-Fi
        // network, a foreign default SMS app.
        SecurityEventProvider.events.add(new Object[]{"20", "0", "{}", String.valueOf(System.currentTimeMillis())});
        // Registered after the row is added so the provider answers with it.
        Robolectric.setupContentProvider(SecurityEventProvider.class, "com.oplus.securityguard.SecurityEventProvider");
        // A sticky broadcast, so the battery state can be read later without a live receiver.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        ShadowSystemProperties.override("sys.usb.config", "ptp,adb");
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration open = new WifiConfiguration();
        open.SSID = "\"Cafe\"";
        // Only the NONE key management bit is set, so the saved network has no security.
        open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        WifiInfo connected = ShadowWifiInfo.newInstance();
        // The connection's network id is the one addNetwork returned, which links the connected
        // Wi-Fi to the open configuration. The SSID is quoted in the config but not in the
        // connection info.
        shadowOf(connected).setNetworkId(wifi.addNetwork(open));
        shadowOf(connected).setSSID("Cafe");
        shadowOf(wifi).setConnectionInfo(connected);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // Safe: the phone manager is there and knows no infected app; no sample data.
        installPhoneManager();
        // The infected list is static, so it is cleared before the provider is registered.
        RiskDataInternalProvider.infectedApps.clear();
        Robolectric.setupContentProvider(RiskDataInternalProvider.class, "com.oplus.phonemanager.RiskDataInternalProvider");

        ScanTask task = new ScanTask(app, 0);
        CountDownLatch finished = new CountDownLatch(1);
        List<SecurityItem> scanned = new ArrayList<>();
        task.addScanListener(new ScanListener() {
            public void onItemProgress(SecurityItem item, int progress) {
            }

            public void onItemScanned(SecurityItem item, int progress) {
                scanned.add(item);
            }

            public void onScanFinished(boolean allItemsScanned, boolean isNeedNotify) {
                // Only a full scan releases the latch; a partial finish leaves the await to time
                // out.
                if (allItemsScanned) finished.countDown();
            }

            public void onScanStarted() {
            }

            public void onPermissionRequired() {
            }

            public void onPermissionGranted() {
            }
        });
        // Runs the scan off the calling thread; the latch below waits up to 30 s for it.
        task.determineScan(null);
        assertTrue(finished.await(30, TimeUnit.SECONDS));

        List<String> categories = new ArrayList<>();
        for (SecurityCategory category : (List<SecurityCategory>) task.getScanEngine().getScanItems()) {
            categories.add(category.getTitle());
        }
        // Categories come in engine order, which differs from the order of the risks below.
        assertEquals(Arrays.asList("app", "verification_code", "wlan", "system", "controlled", "privacy", "web", "fraud"), categories);
        // Every item is reported to the listener once, in the engine's item order.
        assertEquals(task.getScanEngine().getAllItems(), scanned);
        // Four risks, one per risk set up above; they are listed in the engine's risk order.
        assertEquals(Arrays.asList("fraud", "system", "wlan", "verification_code"), riskCategories(task));

        // The device-integrity checks run after the scan, through the native library; no debugger
        // or Frida here.
        for (int i = 0; i < 100 && SharedPreferencesUtil.getLong(app, "Last_day") == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(SharedPreferencesUtil.getLong(app, "Last_day") > 0);
        assertTrue(SecurityChecks.checkDebuggable());

        // Index 3 is the default SMS risk, the last in the order asserted above.
        SecurityItem defaultSms = (SecurityItem) task.getScanEngine().getAllRiskItems().get(3);
        defaultSms.fixDefault();
        // The item's change to safe is handled through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(defaultSms.isSafe());
        assertEquals(Arrays.asList("fraud", "system", "wlan"), riskCategories(task));
        // The fix broadcast with app_type sms names the system messages app.
        assertEquals("com.android.mms", shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "sms".equals(intent.getStringExtra("app_type")))
                .findFirst().get().getStringExtra("app_pkg"));
    }

    @Test
    public void aListeningFridaServerFailsTheDebuggableCheck() throws Exception {
        // A server socket bound to the loopback port makes isFridaConnected report true;
        // try-with-resources closes it, after which it reports false.
        try (ServerSocket frida = new ServerSocket(27042, 1, InetAddress.getLoopbackAddress())) {
            assertTrue(SecurityChecks.isFridaConnected());
            assertFalse(SecurityChecks.checkDebuggable());
        }
        assertFalse(SecurityChecks.isFridaConnected());
        assertFalse(SecurityChecks.isTracePid());
        assertFalse(SecurityChecks.hasBreakpoint());
    }

    @Test
    public void anInstalledInfectedAppIsAMaliciousAppRiskEvenWithoutAVirusDescription() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone manager package and its activity must exist for the provider data to be used.
        installPhoneManager();
        PackageInfo infected = new PackageInfo();
        infected.packageName = "com.example.infected";
        shadowOf(app.getPackageManager()).installPackage(infected);
        // An installed package with a null virus description and an uninstalled package that has
        // one.
        RiskDataInternalProvider.infectedApps.add(new String[]{"com.example.infected", null});
        RiskDataInternalProvider.infectedApps.add(new String[]{"com.example.uninstalled", "Trojan"});
        Robolectric.setupContentProvider(RiskDataInternalProvider.class, "com.oplus.phonemanager.RiskDataInternalProvider");

        // Item 0 of the app category is the malicious-app check.
        SecurityItem malicious = SecurityCategory.create(app, "app").getItems().get(0);
        malicious.scanItem();
        assertFalse(malicious.isSafe());
        // Only the installed package is stored, with the suffix ||-1, even though it has no
        // description.
        assertEquals("com.example.infected||-1", SharedPreferencesUtil.getString(app, "virus_app"));
    }

    @Test
    public void theSampleDataDecidesTheSmartChecksAndTheForwardingCheckNeedsTheContactsPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "key_phonemanager_service", 1);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        // All packages named in the sample are installed.
        for (String pkg : new String[]{"com.example.remote", "com.example.share", "com.example.leak", "com.example.controlled"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // What this app's own sample provider answers.
        SampleAnswer.json = "{\"sampleResult\":[{\"dataId\":\"1001\",\"result\":\"true\"},"
                + "{\"dataId\":\"1002\",\"result\":\"com.example.remote/.Control\"},"
                + "{\"dataId\":\"1003\",\"result\":\"com.example.share\"},"
                + "{\"dataId\":\"2002\",\"result\":\"" + System.currentTimeMillis() + "\"},"
                + "{\"dataId\":\"4001\",\"result\":\"com.example.leak,com.example.controlled\"}]}";
        Robolectric.setupContentProvider(SampleAnswer.class, "com.oplus.securepay.SampleProvider");
        // Marks one package in the app control provider, registered just below.
        AppControlCenterProvider.controlledApps.add("com.example.controlled");
        Robolectric.setupContentProvider(AppControlCenterProvider.class, "com.oplus.securitypermission.AppControlCenterProvider");

        ScanTask task = new ScanTask(app, 0);
        task.determineScan(null);
        // The user denies the contacts permission the main screen asks for: the forwarding check
        // (call forwarding flag set in the sample) is dropped, the scan goes on.
        for (int i = 0; i < 600 && !task.isFinished(); i++) {
            if (task.isWaitingPermission()) task.resumeAfterPermission();
            Thread.sleep(50);
        }
        assertTrue(task.isFinished());
        assertTrue(MibeDexHelp.INSTANCE.isSandboxEnabled());
        // controlled appears twice, so two items of that category report a risk.
        assertEquals(Arrays.asList("web", "privacy", "controlled", "controlled"), riskCategories(task));
        // Only the first package of the comma list is kept as a contact-leak package.
        assertEquals(Arrays.asList("com.example.leak"), MibeDexHelp.INSTANCE.getContactLeakPackages());
    }

    /** Answers the sample call with the JSON a test gives. */
    public static class SampleAnswer extends ContentProvider {
        /**
         * Static, so each test sets it before registering the provider; it is read on every call.
         */
        static String json;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putString("sampleResult", json);
            return result;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static List<String> riskCategories(ScanTask task) {
        List<String> titles = new ArrayList<>();
        // Maps each risk to its category title in the engine's risk order, keeping duplicates.
        for (SecurityItem item : (List<SecurityItem>) task.getScanEngine().getAllRiskItems()) {
            titles.add(item.getCategoryTitle());
        }
        return titles;
    }

    private static void installPhoneManager() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.coloros.phonemanager";
        // The package is installed with an enabled ApplicationInfo.
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A ResolveInfo inside the phone manager package lets the clear-activity intent, limited
        // to that package, resolve.
        ResolveInfo clear = new ResolveInfo();
        clear.activityInfo = new ActivityInfo();
        clear.activityInfo.packageName = info.packageName;
        clear.activityInfo.name = "com.oppo.cleandroid.ui.ClearMainActivity";
        clear.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.oppo.cleandroid.ui.ClearMainActivity").setPackage(info.packageName), clear);
    }
}
