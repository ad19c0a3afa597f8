package com.oplus.securepay.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import app.security.SecurityCategory;
import app.security.SecurityItem;
import com.oplus.secstatuschecks.SecurityChecks;
import com.oplus.phonemanager.RiskDataInternalProvider;
import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.securityguard.SecurityEventProvider;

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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        // Risks: an SMS fraud event today, USB file transfer while plugged in, an open Wi-Fi
        // network, a foreign default SMS app.
        SecurityEventProvider.events.add(new Object[]{"20", "0", "{}", String.valueOf(System.currentTimeMillis())});
        Robolectric.setupContentProvider(SecurityEventProvider.class, "com.oplus.securityguard.SecurityEventProvider");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        ShadowSystemProperties.override("sys.usb.config", "ptp,adb");
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration open = new WifiConfiguration();
        open.SSID = "\"Cafe\"";
        open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setNetworkId(wifi.addNetwork(open));
        shadowOf(connected).setSSID("Cafe");
        shadowOf(wifi).setConnectionInfo(connected);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // Safe: the phone manager is there and knows no infected app; no sample data.
        installPhoneManager();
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
                if (allItemsScanned) finished.countDown();
            }

            public void onScanStarted() {
            }

            public void onPermissionRequired() {
            }

            public void onPermissionGranted() {
            }
        });
        task.determineScan(null);
        assertTrue(finished.await(30, TimeUnit.SECONDS));

        List<String> categories = new ArrayList<>();
        for (SecurityCategory category : (List<SecurityCategory>) task.getScanEngine().getScanItems()) {
            categories.add(category.getTitle());
        }
        assertEquals(Arrays.asList("app", "verification_code", "wlan", "system", "controlled", "privacy", "web", "fraud"), categories);
        assertEquals(task.getScanEngine().getAllItems(), scanned);
        assertEquals(Arrays.asList("fraud", "system", "wlan", "verification_code"), riskCategories(task));

        // The device-integrity checks run after the scan, through the native library; no debugger
        // or Frida here.
        for (int i = 0; i < 100 && SharedPreferencesUtil.getLong(app, "Last_day") == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(SharedPreferencesUtil.getLong(app, "Last_day") > 0);
        assertTrue(SecurityChecks.checkDebuggable());

        SecurityItem defaultSms = (SecurityItem) task.getScanEngine().getAllRiskItems().get(3);
        defaultSms.fixDefault();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(defaultSms.isSafe());
        assertEquals(Arrays.asList("fraud", "system", "wlan"), riskCategories(task));
        assertEquals("com.android.mms", shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "sms".equals(intent.getStringExtra("app_type")))
                .findFirst().get().getStringExtra("app_pkg"));
    }

    @Test
    public void aListeningFridaServerFailsTheDebuggableCheck() throws Exception {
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
        installPhoneManager();
        PackageInfo infected = new PackageInfo();
        infected.packageName = "com.example.infected";
        shadowOf(app.getPackageManager()).installPackage(infected);
        RiskDataInternalProvider.infectedApps.add(new String[]{"com.example.infected", null});
        RiskDataInternalProvider.infectedApps.add(new String[]{"com.example.uninstalled", "Trojan"});
        Robolectric.setupContentProvider(RiskDataInternalProvider.class, "com.oplus.phonemanager.RiskDataInternalProvider");

        SecurityItem malicious = SecurityCategory.create(app, "app").getItems().get(0);
        malicious.scanItem();
        assertFalse(malicious.isSafe());
        assertEquals("com.example.infected||-1", SharedPreferencesUtil.getString(app, "virus_app"));
    }

    private static List<String> riskCategories(ScanTask task) {
        List<String> titles = new ArrayList<>();
        for (SecurityItem item : (List<SecurityItem>) task.getScanEngine().getAllRiskItems()) {
            titles.add(item.getCategoryTitle());
        }
        return titles;
    }

    private static void installPhoneManager() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.coloros.phonemanager";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo clear = new ResolveInfo();
        clear.activityInfo = new ActivityInfo();
        clear.activityInfo.packageName = info.packageName;
        clear.activityInfo.name = "com.oppo.cleandroid.ui.ClearMainActivity";
        clear.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.oppo.cleandroid.ui.ClearMainActivity").setPackage(info.packageName), clear);
    }
}
