/*
 * A preference screen that runs a security scan, shows its progress and results, and lists
 * protected apps with a switch for each. onCreateView builds the screen, registers listeners and a
 * local broadcast receiver, creates a ScanTask and its engine, and binds a remote wallet service;
 * onDestroyView releases these again. Scan callbacks are turned into messages for a main-looper
 * Handler, so view updates to the video preference and the risk list happen on the UI thread
 * whatever thread reports them. Permission requests made while paused are held until onResume, and
 * each later resume re-checks a finished scan. hostActivity, scanManager, securityManager and
 * riskPreferenceList are set in onCreateView and used without null checks afterwards.
 */
package app.securepay.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.checklist.AppListStorage;
import app.checklist.AppListUpdater;
import app.risk.ui.RiskPreferenceList;
import app.security.SecurityItem;
import app.security.SecurityScanManager;

import com.coui.appcompat.preference.COUIJumpPreference;
import com.coui.appcompat.preference.COUIPreferenceCategory;
import com.coui.appcompat.preference.COUISwitchPreference;
import com.coui.appcompat.panel.COUIBottomSheetDialog;
import com.coui.appcompat.statement.COUIFullPageStatement;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.securepay.SecurePayMainActivity;
import com.oplus.securepay.SecurePaySettingActivity;
import com.oplus.securepay.SecurityChannelActivity;
import com.oplus.securepay.allow.AllowListActivity;
import com.oplus.securepay.category.app.MaliciousAppItem;
import com.oplus.securepay.scan.ScanEngineHolder;
import com.oplus.securepay.scan.ScanListener;
import com.oplus.securepay.scan.ScanTask;
import com.oplus.securepay.util.ActivityUtils;
import com.oplus.securepay.util.FastClickGuard;
import com.oplus.securepay.util.HongshuOsChecker;
import com.oplus.securepay.util.LifecycleScopeLauncher;
import com.oplus.securepay.util.MarkerCallback;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.ServiceHelper;
import com.oplus.securepay.util.SettingStateUtil;
import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.securepay.util.SystemCompat;
import com.oplus.securepay.util.ThreadPoolUtil;
import com.oplus.securepay.widget.BackgroundColorController;
import com.oplus.securepay.widget.BackgroundRelativeLayout;
import com.oplus.securepay.widget.ProtectAppPreference;
import com.oplus.securepay.widget.ProtectedAppCategory;
import com.oplus.securepay.widget.ScanRecordPreferenceCategory;
import com.oplus.securepay.widget.SecurityScanVideoPreference;
import com.oplus.securepay.widget.SmartShieldLogoPreference;

import features.FeatureSupport;
import event.EventParams;
import event.EventReporter;
import wallet.SecurityService;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Registered as a listener with SettingStateUtil, with the host activity through its RiskSource
 * role, and with the scan engine; onRiskFixed, onRiskIgnored and onCategoryChanged are where those
 * sources reach this fragment.
 */
public class SecurePayMainFragment extends ToolbarPreferenceFragment implements RiskEventListener, MarkerCallback,
        SecurityScanManager.ScanListener {

    /**
     * Message codes for uiHandler, each handled by exactly one case there: BEGIN and FINISHED come
     * from per-item progress, DONE from the scan summary, PAUSED and RESUMED from the permission
     * callbacks, SETTING_CHANGE refreshes the protected apps, and RESET_APPS follows a background
     * rescan of app items.
     */
    private static final int MSG_ITEM_SCAN_BEGIN = 1;
    private static final int MSG_ITEM_SCAN_DONE = 2;
    private static final int MSG_SETTING_CHANGE = 3;
    private static final int MSG_TASK_PAUSED = 4;
    private static final int MSG_ITEM_SCAN_FINISHED = 5;
    private static final int MSG_TASK_RESUMED = 6;
    private static final int MSG_RESET_APPS = 7;

    /**
     * The request goes through the activity's requestPermissions, so the result is delivered to
     * the activity, not to this fragment.
     */
    private static final int REQUEST_CODE = 1001;

    private static final String TAG = "SecurePayMainFragment";
    /**
     * Holds the wallet service proxy in securityService once bound; showWalletGuard reads that
     * field and shows a toast while it is null.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns null for a null binder, so the null check below only logs and
            // leaves the field null.
            securityService = SecurityService.Stub.asInterface(service);
            if (securityService == null) {
                SecurePayLog.errorTagged(TAG, "Service null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SecurePayLog.debugTagged(TAG, "Service disconnected");
            // Clearing the field makes later showWalletGuard calls fall back to the unavailable
            // toast instead of calling a dead binder.
            securityService = null;
        }
    };
    /**
     * Receiver for local risk broadcasts.
     */
    private final BroadcastReceiver riskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (("local.intent.action.FOUND_RISK".equals(intent.getAction())
                    || "local.intent.action.FIXED_RISK".equals(intent.getAction()))
                    && scanManager.isFinished()) {
                scanCallback.onScanFinished(true, false);
            }
        }
    };
    /**
     * Runs every case on the main looper and returns true so each message counts as handled;
     * onDestroyView removes all pending messages before views are torn down.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper(), msg -> {
        switch (msg.what) {
            case MSG_ITEM_SCAN_BEGIN:
                // msg.obj is the SecurityItem set in onItemProgress; the percent in arg1 is not
                // used by this case.
                SecurityItem item = (SecurityItem) msg.obj;
                updateItemScanBegin(item);
                if (this.scanVideoPreference != null) {
                    this.scanVideoPreference.showMessage(item.getCategoryDesc());
                }
                break;
            case MSG_ITEM_SCAN_DONE:
                // Without a video preference (the Hongshu path in onCreateView) the summary is
                // dropped, and handledCount stays unchanged.
                if (this.scanVideoPreference == null) {
                    break;
                }
                Bundle bundle = msg.getData();
                // getBoolean returns false when the key is absent, and onScanFinished only puts
                // isUsbPlugging when a system risk of level 1 exists.
                int riskNum = bundle.getInt("riskNum");
                boolean usb = bundle.getBoolean("isUsbPlugging");
                // Only the first summary sets usbPlugging, to the opposite of the reported flag: a
                // first report of true stores false. Later summaries keep that stored value and
                // pass it to updateResult alongside the current flag.
                if (this.handledCount == 0) {
                    usbPlugging = !usb;
                }
                this.handledCount++;
                // onScanFinished encodes the animation choice as 1 or 0, so any other value reads
                // as no animation.
                boolean isShowAnimator = bundle.getInt("isShowAnimator") == 1;
                // Publishes the current engine through the ScanEngineHolder singleton before the
                // result is shown.
                ScanEngineHolder.getInstance().setScanEngine(this.scanManager.getScanEngine());
                this.scanVideoPreference.updateResult(riskNum, isShowAnimator, this.usbPlugging, usb);
                break;
            case MSG_SETTING_CHANGE:
                refreshProtectedAppList();
                break;
            case MSG_TASK_PAUSED:
                checkAndRequestPermissions();
                break;
            case MSG_ITEM_SCAN_FINISHED:
                SecurityItem securityItem = (SecurityItem) msg.obj;
                // update percent text
                int percent = msg.arg1;
                if (this.scanVideoPreference != null) {
                    this.scanVideoPreference.updatePercent(securityItem.getCategoryDesc(), percent);
                }
                updateItemScanFinish(securityItem);
                break;
            case MSG_TASK_RESUMED:
                initSecurityCategoryQuietly();
                break;
            case MSG_RESET_APPS:
                // Posted by scanAppItems after the app items were rescanned on a pool thread, so
                // the rows for the "app" category are refreshed back on the UI thread.
                this.riskPreferenceList.refreshForPackage("app");
                break;
            default:
                break;
        }
        return true;
    });
    /**
     * The preference key is the package name. Returning true accepts the new switch state; a null
     * value returns false and leaves the switch as it was. The steps save the change, mirror it
     * into the in-memory list item, mark the app as user-changed, notify the launcher and report
     * the click.
     */
    private final Preference.OnPreferenceChangeListener protectChangeListener = (preference, newValue) -> {
        if (newValue != null) {
            boolean check = (Boolean) newValue;
            String packageName = preference.getKey();
            if (check) {
                AppListUpdater.addProtectedApp(this.hostActivity, packageName);
            } else {
                AppListUpdater.removeProtectedApp(this.hostActivity, packageName);
            }
            updateProtectedAppSwitch(packageName, check);
            AppListUpdater.setUserChangedState(this.hostActivity, packageName);
            sendProtectSwitchBroadcast(packageName, check);
            EventReporter.report(this.hostActivity, "event_protected_app_click",
                    EventParams.ofSwitchChecked(check ? 1 : 0));
            return true;
        }
        return false;
    };
    /**
     * Every callback either logs or posts a message to uiHandler; none touches views directly.
     */
    private final ScanListener scanCallback = new ScanListener() {

        @Override
        public void onPermissionRequired() {
            SecurePayLog.debugTagged(TAG, "onTaskPaused");
            uiHandler.sendEmptyMessage(MSG_TASK_PAUSED);
        }

        @Override
        public void onScanFinished(boolean isAllScanned, boolean isShowAnim) {
            SecurePayLog.debugTagged(TAG, "onTaskFinished, allItemsScanned: " + isAllScanned
                    + " showAnim: " + isShowAnim);
            // A partial scan produces neither a result message nor a scan-report event.
            if (!isAllScanned) {
                return;
            }
            Bundle bundle = new Bundle();
            // riskNum starts at the number of risk items and drops by one for each item that is
            // cloud-fixable and has a pending fix. With three risks, one of them cloud-fixable and
            // pending, the result shows 2.
            int riskNum = 0;
            // Each report flag starts true, meaning no risk in that area, and is cleared by a risk
            // item whose category title matches. A wlan item clears it only when it has no pending
            // fix. A system item at level 0 clears the system flag, and at level 1 clears the USB
            // flag; other levels change neither.
            boolean isWlanScanned = true;
            boolean isSystemScanned = true;
            boolean isUsbPlugged = true;
            boolean isPayScanned = true;
            boolean isAppScanned = true;
            List<SecurityItem> riskItems = securityManager.getAllRiskItems();
            if (riskItems != null && !riskItems.isEmpty()) {
                riskNum = riskItems.size();
                for (SecurityItem item : riskItems) {
                    if (item.isCloudFixable() && item.hasPendingFix()) {
                        riskNum--;
                    }
                    switch (item.getCategoryTitle()) {
                        case "verification_code":
                            isPayScanned = false;
                            break;
                        case "app":
                            isAppScanned = false;
                            break;
                        case "wlan":
                            if (!item.hasPendingFix()) {
                                isWlanScanned = false;
                            }
                            break;
                        case "system":
                            if (item.getRiskLevel() == 0) {
                                isSystemScanned = false;
                            } else if (item.getRiskLevel() == 1) {
                                isUsbPlugged = false;
                                bundle.putBoolean("isUsbPlugging", true);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // A fresh Message carries the Bundle, so uiHandler reads riskNum, isShowAnimator and
            // the optional USB flag from getData.
            Message msg = Message.obtain();
            msg.what = MSG_ITEM_SCAN_DONE;
            bundle.putInt("riskNum", riskNum);
            bundle.putInt("isShowAnimator", isShowAnim ? 1 : 0);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
            // The report is sent on the calling thread, next to the posted message, with each flag
            // encoded as 1 for no risk found and 0 otherwise.
            EventReporter.report(hostActivity, "event_view_scan_report",
                    EventParams.ofScanReport(isWlanScanned ? 1 : 0, isSystemScanned ? 1 : 0,
                            isUsbPlugged ? 1 : 0, isPayScanned ? 1 : 0, isAppScanned ? 1 : 0));
        }

        @Override
        public void onItemProgress(SecurityItem item, int percent) {
            SecurePayLog.debugTagged(TAG, "onItemScanBegin, item: " + item.getCategoryDesc()
                    + " percent: " + percent);
            // obtainMessage binds the message to uiHandler; arg1 is filled in but the BEGIN case
            // ignores it.
            Message msg = uiHandler.obtainMessage(MSG_ITEM_SCAN_BEGIN);
            msg.obj = item;
            msg.arg1 = percent;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onItemScanned(SecurityItem item, int percent) {
            SecurePayLog.debugTagged(TAG, "onItemScanDone");
            // The FINISHED case reads arg1 as the percent shown beside the item's category text.
            Message msg = uiHandler.obtainMessage(MSG_ITEM_SCAN_FINISHED);
            msg.obj = item;
            msg.arg1 = percent;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onPermissionGranted() {
            SecurePayLog.debugTagged(TAG, "onTaskResumed");
            // The RESUMED case runs initSecurityCategory(true), which looks up the result category
            // again but keeps the existing riskPreferenceList.
            uiHandler.sendEmptyMessage(MSG_TASK_RESUMED);
        }

        @Override
        public void onScanStarted() {
            SecurePayLog.debugTagged(TAG, "onTaskStart");
        }
    };

    /**
     * Makes the first onResume after creation skip the finished-scan check and the deferred
     * permission request.
     */
    private boolean firstResume = true;

    /**
     * Set in onPause and cleared in onResume; checkAndRequestPermissions holds a request back
     * while it is true.
     */
    private boolean isPaused = false;

    /**
     * Set when a permission request arrives while paused, and cleared in onResume just before the
     * request is made.
     */
    private boolean pendingPermissionRequest = false;

    private boolean usbPlugging = false;

    /**
     * Counts the summaries shown; only the value 0 matters, to seed usbPlugging once.
     */
    private int handledCount = 0;

    private Activity hostActivity;

    /**
     * This is the host activity cast to RiskSource, not Android's PackageManager. It supplies the
     * protected app list and accepts listener registration; the cast in onCreateView throws if the
     * host does not implement RiskSource.
     */
    private RiskSource packageManager;

    private SecurityService securityService;

    /**
     * Created in onCreateView; onResume, onCategoryChanged, reportRisks and onDestroyView use it
     * without a null check.
     */
    private ScanTask scanManager;

    /**
     * The scan engine owned by scanManager; it supplies the risk items and takes this fragment as
     * its listener.
     */
    private SecurityScanManager securityManager;

    private SecurityScanVideoPreference scanVideoPreference;

    private ProtectedAppCategory protectedAppCategory;

    private COUIPreferenceCategory securityChannelCategory;

    private COUIPreferenceCategory moreProtectedCategory;

    private SmartShieldLogoPreference shieldLogoPreference;

    private ScanRecordPreferenceCategory scanResultCategory;

    /**
     * Kept in a field so the statement buttons and onDestroyView can dismiss whichever panel was
     * shown last.
     */
    private COUIBottomSheetDialog statementPanel;

    private AlertDialog appPlatformDialog;

    private AlertDialog marketDialog;

    private AlertDialog riskDialog;

    /**
     * Supplied from outside through setAttachedActivity. It controls whether onViewCreated
     * installs the background controller and is removed from ActivityStack and cleared in
     * onDestroyView.
     */
    private Activity attachedActivity = null;

    /**
     * Created only by initSecurityCategory(false); the item updates, refreshes and onDestroyView
     * use it directly.
     */
    private RiskPreferenceList riskPreferenceList;
    /**
     * Handed to the video preference in onViewCreated, so it has to be set before the view is
     * created to take effect.
     */
    private RiskListener riskListener = null;

    /**
     * Only MaliciousAppItem instances are rescanned; other item types pass through unchanged.
     */
    private static void resetAppItem(SecurityItem item) {
        if (item instanceof MaliciousAppItem) {
            item.scanItem();
        }
    }

    private void updateItemScanFinish(SecurityItem securityItem) {
        // The check is on the category, but the call below uses riskPreferenceList, which exists
        // only if initSecurityCategory(false) got past its own checks.
        if (scanResultCategory == null) {
            SecurePayLog.errorTagged(TAG, "[updateItemScanFinish] mSecurityScanResultCategory = null");
            return;
        }
        riskPreferenceList.updateItem(securityItem);
    }

    /**
     * Remove more protected category if version do not supported.
     */
    private void removeMoreProtectedCategory() {
        // The category goes when either check fails: an unsupported market version or a feature
        // that is not allowed. Any exception from removal is logged and the screen keeps the
        // category.
        if (!SecurePayUtils.isMarketVersionSupported(hostActivity) || !FeatureSupport.isAllowed()) {
            try {
                if (moreProtectedCategory != null) {
                    getPreferenceScreen().removePreference(moreProtectedCategory);
                }
            } catch (Exception e) {
                SecurePayLog.errorTagged(TAG, e.getMessage());
            }
        }
    }

    /**
     * The service is found by action and limited to the wallet package with setPackage. A
     * SecurityException is logged; otherwise the success line is logged whether or not bindService
     * returned true.
     */
    private void bindSecurityService() {
        String servicePkgName = ServiceHelper.getWalletPackage(hostActivity);
        String action = ServiceHelper.getTsmServiceAction(servicePkgName);
        Intent intent = new Intent(action);
        intent.setPackage(servicePkgName);
        try {
            hostActivity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            SecurePayLog.debugTagged(TAG, "bindService success");
        } catch (SecurityException e) {
            SecurePayLog.errorTagged(TAG, "bind not found service");
        }
    }

    private void initSecurityCategoryQuietly() {
        initSecurityCategory(true);
    }

    /**
     * Notification permission counts as granted when it is granted or when the system says a
     * rationale should be shown. With both permissions satisfied the scan resumes at once.
     * Otherwise a request is made only when the fragment is visible and the host is
     * SecurePayMainActivity; while paused it is noted for onResume. A visible fragment in another
     * host does nothing.
     */
    private void checkAndRequestPermissions() {
        int notifyState = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.POST_NOTIFICATIONS);
        boolean isNotifyGranted = (notifyState == PackageManager.PERMISSION_GRANTED)
                || shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
        boolean isContactsGranted = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
        if (isNotifyGranted && isContactsGranted) {
            SecurePayLog.debugTagged(TAG, "permission is granted");
            scanManager.resumeAfterPermission();
            return;
        }
        SecurePayLog.debugTagged(TAG, "requestPermissions, stop: " + isPaused);
        if (!isPaused && hostActivity instanceof SecurePayMainActivity) {
            SecurePayMainActivity activity = (SecurePayMainActivity) hostActivity;
            // The activity-wide pending flag keeps this fragment and onResume from starting two
            // overlapping permission dialogs.
            if (!activity.isPermissionPending()) {
                SecurePayLog.debugTagged(TAG, "real requestPermissions");
                activity.setPermissionPending(true);
                requestPermissionsFromUser(isNotifyGranted, isContactsGranted, activity);
            }
        } else if (isPaused) {
            pendingPermissionRequest = true;
        }
    }

    /**
     * Stops the video preference from animating on its next bind after a risk change; this does
     * nothing when the preference was never created.
     */
    private void resetVideoPreference() {
        if (scanVideoPreference == null) {
            return;
        }
        if (scanVideoPreference instanceof SecurityScanVideoPreference) {
            scanVideoPreference.disableAnimateOnBind();
        }
    }

    /**
     * Returns null rather than an empty list when no RiskSource is available; both callers check
     * for null.
     */
    private List getProtectedApps() {
        if (packageManager == null) {
            SecurePayLog.warning(TAG, "showAppList: mPackageManager is null.");
            return null;
        }
        return packageManager.getRisks();
    }

    private void bindMoreProtectedEntry() {
        // The more-protected entry stays inert when either preference key is missing from the XML
        // screen.
        moreProtectedCategory = (COUIPreferenceCategory) findPreference("category_more_protected_apps");
        if (moreProtectedCategory != null) {
            Preference morePrefer = (COUIJumpPreference) moreProtectedCategory.findPreference("preference_more_protected_apps");
            if (morePrefer != null) {
                morePrefer.setOnPreferenceClickListener(this::onMoreProtectedClicked);
            }
        }
    }

    /**
     * With forScanCompleted false, a new RiskPreferenceList is built over the result category;
     * with true, only the category is looked up again. Either path returns early, and leaves the
     * list as it was, when the engine or the category is missing.
     */
    private void initSecurityCategory(boolean forScanCompleted) {
        if (securityManager == null) {
            SecurePayLog.errorTagged(TAG, "[initSecurityCategory] mSecurityManager = null");
            return;
        }
        scanResultCategory = (ScanRecordPreferenceCategory) findPreference("category_scan_result");
        if (scanResultCategory == null) {
            SecurePayLog.errorTagged(TAG, "[initSecurityCategory] mSecurityScanResultCategory = null");
            return;
        }
        if (!forScanCompleted) {
            riskPreferenceList = new RiskPreferenceList(scanResultCategory);
        }
    }

    /**
     * Shown only when the feature is allowed and both shield and wallet support checks pass; the
     * shield entry then opens the wallet guard flow.
     */
    private void bindSecurityChannel() {
        securityChannelCategory = (COUIPreferenceCategory) findPreference("category_security_channel");
        if (securityChannelCategory != null) {
            if (FeatureSupport.isAllowed() && SecurePayUtils.isShieldSupported(hostActivity)
                    && SecurePayUtils.isWalletSupported(hostActivity)) {
                securityChannelCategory.setVisible(true);
                Preference shieldPrefer = (COUIJumpPreference) securityChannelCategory.findPreference("protect_security_shield");
                if (shieldPrefer != null) {
                    shieldPrefer.setOnPreferenceClickListener(this::onShieldClicked);
                }
            } else {
                securityChannelCategory.setVisible(false);
            }
        }
    }

    /**
     * The logo is removed from the screen for good when the system lacks smart-shield support;
     * nothing restores it later in this fragment.
     */
    private void bindShieldLogo() {
        shieldLogoPreference = (SmartShieldLogoPreference) findPreference("preference_smart_shield_logo");
        if (shieldLogoPreference != null) {
            if (!SecurePayUtils.isSystemSupportSmartShield(hostActivity)) {
                PreferenceGroup screen = getPreferenceScreen();
                screen.removePreference(shieldLogoPreference);
            }
        }
    }

    /**
     * FastClickGuard ignores rapid repeat clicks. A missing store app only logs, a disabled one
     * gets a force-enable dialog, and an enabled one opens the store download. Returning false
     * leaves the click unconsumed.
     */
    private boolean onMoreProtectedClicked(Preference preference) {
        if (!FastClickGuard.isFastClick()) {
            ApplicationInfo info = SecurePayUtils.getApplicationInfo2(hostActivity, "com.heytap.market");
            if (info == null) {
                SecurePayLog.warning(TAG, "download app fail! applicationInfo is null.");
            } else if (SecurePayUtils.isDisabledSystemApp(info)) {
                marketDialog = SecurePayUtils.createForceEnableDialog(
                        hostActivity, info, hostActivity.getString(ResourceIds.enableDisabledAppMessage), false);
                if (!marketDialog.isShowing()) {
                    marketDialog.show();
                }
            } else {
                SecurePayUtils.openMarketToDownload(hostActivity);
            }
        }
        return false;
    }

    private boolean onShieldClicked(Preference preference) {
        showWalletGuard();
        return false;
    }

    /**
     * Runs on a pool thread through runScanAsync. The UI refresh goes through uiHandler because
     * the preference rows must change on the main thread.
     */
    private void scanAppItems() {
        List<SecurityItem> items = scanManager.getScanEngine().getAllItems();
        if (items != null && !items.isEmpty()) {
            items.forEach(SecurePayMainFragment::resetAppItem);
        }
        uiHandler.sendEmptyMessage(MSG_RESET_APPS);
    }

    /**
     * Both stop methods call determineScan with null. This one is the video preference's scan
     * listener, and the delayed one is posted to the view on the Hongshu path.
     */
    private void stopScan() {
        scanManager.determineScan(null);
    }

    private void stopScanDelayed() {
        scanManager.determineScan(null);
    }

    /**
     * Opens settings or the allow list with flexible activity options; returns false for any other
     * item so it is not consumed. The allow-list item is removed from the menu in onCreateView
     * when the feature is not allowed.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_setting) {
            startActivity(new Intent(hostActivity, SecurePaySettingActivity.class),
                    ActivityUtils.makeFlexibleOptions());
            return true;
        } else if (item.getItemId() == ViewIds.action_allowlist) {
            startActivity(new Intent(hostActivity, AllowListActivity.class),
                    ActivityUtils.makeFlexibleOptions());
            return true;
        }
        return false;
    }

    /**
     * First callback given to launchWithLifecycle in onResume; clears risk items with a null
     * category. It returns null where the Kotlin side expects Unit.
     */
    private Unit onSecurityCheckPassed() {
        securityManager.cleanRiskItems(requireContext(), null);
        return null;
    }

    /**
     * Second callback given to launchWithLifecycle in onResume. It refreshes all rows with a null
     * package, recomputes the summary without animation, then rescans app items off the main
     * thread, which later posts MSG_RESET_APPS.
     */
    private Unit onSecurityCheckFailed() {
        riskPreferenceList.refreshForPackage(null);
        scanCallback.onScanFinished(true, false);
        runScanAsync();
        return null;
    }

    private void runScanAsync() {
        ThreadPoolUtil.execute(
                this::scanAppItems
        );
    }

    /**
     * Mirrored by unregisterReceivers in onDestroyView; the RiskSource listener is skipped when no
     * host list is available.
     */
    private void registerReceivers() {
        SettingStateUtil.addListener(this);
        if (packageManager != null) {
            packageManager.addListener(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("local.intent.action.FIXED_RISK");
        filter.addAction("local.intent.action.FOUND_RISK");
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(riskReceiver, filter);
    }

    /**
     * Asks only for what is missing: notifications granted with contacts missing gives a
     * one-element array holding READ_CONTACTS, while both missing gives two entries.
     */
    private void requestPermissionsFromUser(boolean checkNotify, boolean checkContacts, Activity activity) {
        SecurePayLog.debugTagged(TAG, "[requestPermissions]:" + checkContacts + "|" + checkNotify);
        List<String> reqPermissions = new ArrayList<>();
        if (!checkNotify) {
            reqPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (!checkContacts) {
            reqPermissions.add(Manifest.permission.READ_CONTACTS);
        }
        activity.requestPermissions(reqPermissions.toArray(new String[]{}), REQUEST_CODE);
    }

    /**
     * Targets the launcher package and requires the receiver to hold the query permission, so only
     * a receiver with that permission in that package gets the package name and new switch state.
     */
    private void sendProtectSwitchBroadcast(String packageName, boolean check) {
        Intent intent = new Intent("oplus.intent.action.SECURE_PAY_RESET_SWITCH");
        intent.setPackage("com.android.launcher");
        intent.putExtra("secure_pkg_name", packageName);
        intent.putExtra("secure_switch", check);
        hostActivity.sendBroadcast(intent, "com.oplus.securepay.permission.QUERY_PROTECTED_APP");
    }

    /**
     * Does nothing until the scan has finished, then sends one event per risk item with its risk
     * level and the current entry state.
     */
    private void reportRisks() {
        if (!scanManager.isFinished()) {
            return;
        }
        List<SecurityItem> items = securityManager.getAllRiskItems();
        if ((items != null) && !items.isEmpty()) {
            for (SecurityItem item : items) {
                EventReporter.report(hostActivity, "event_scan_risk",
                        EventParams.ofRiskFound(item.getRiskLevel(), AppStatus.getState(), 1));
            }
        }
    }

    /**
     * Returns before touching the category when the sorted list is null or empty, so existing rows
     * stay as they are. After removeAll the lookup misses unless a package appears twice in the
     * list; the duplicate is then only refreshed, not added again.
     */
    private void refreshProtectedAppList() {
        List<ApplicationItem> protectedAppList = getProtectedApps();
        protectedAppList = AppListStorage.sortAppList(protectedAppList);
        if (protectedAppList == null || protectedAppList.isEmpty() || protectedAppCategory == null) {
            return;
        }
        protectedAppCategory.removeAll();
        for (ApplicationItem item : protectedAppList) {
            ProtectAppPreference appPreference = (ProtectAppPreference) protectedAppCategory.findPreference(item.getPackageName());
            if (appPreference == null) {
                appPreference = new ProtectAppPreference(hostActivity, item);
                appPreference.setOnPreferenceChangeListener(protectChangeListener);
                protectedAppCategory.addPreference(appPreference);
            }
            appPreference.refreshState();
        }
        protectedAppCategory.setTitle(getString(ResourceIds.protectedAppsTitle));
    }

    /**
     * The sheet cannot be closed by an outside tap or by dragging, its drag handle is hidden, and
     * the home and menu keys are disabled on its window, so only its two buttons close it.
     */
    private void showStatementDialog(COUIFullPageStatement.OnButtonClickListener buttonListener) {
        // 1、Statement
        statementPanel = new COUIBottomSheetDialog(hostActivity, DimenIds.bottomSheetDialogStyle);
        statementPanel.setCanceledOnTouchOutside(false);
        COUIFullPageStatement statement = new COUIFullPageStatement(hostActivity);
        statement.setTitleText(getString(ResourceIds.statementTitle));
        statement.setAppStatement(getString(ResourceIds.statementContent));
        statement.setButtonText(getString(ResourceIds.statementButton));
        statement.setExitButtonText(getString(ResourceIds.statementExitButton));
        // 2、OnButtonListener
        statement.setButtonListener(buttonListener);

        statementPanel.setContentView(statement);

        statementPanel.getBehavior().setDraggable(false);
        // 3、DragView
        statementPanel.getDragableLinearLayout().getDragView().setVisibility(View.INVISIBLE);

        // 4、show
        SystemCompat.disableHomeMenuKey(TAG, statementPanel.getWindow());
        statementPanel.show();
    }

    private void openSecurityChannelActivity() {
        Intent intent = new Intent(hostActivity, SecurityChannelActivity.class);
        startActivity(intent);
    }

    /**
     * Changes only the first item whose package name matches; the list comes straight from
     * RiskSource, so the change is visible to later refreshes.
     */
    private void updateProtectedAppSwitch(String packageName, boolean check) {
        List<ApplicationItem> protectedAppList = getProtectedApps();

        if (protectedAppList == null || protectedAppList.isEmpty()) {
            return;
        }
        for (ApplicationItem item : protectedAppList) {
            if (item.getPackageName().equals(packageName)) {
                item.setChecked(check);
                break;
            }
        }
    }

    private void unbindSecurityService() {
        try {
            hostActivity.unbindService(serviceConnection);
        } catch (SecurityException e) {
            SecurePayLog.errorTagged(TAG, "unbind not found service");
        }
    }

    /**
     * Undoes each registration made in registerReceivers, with the same null check on the
     * RiskSource.
     */
    private void unregisterReceivers() {
        SettingStateUtil.removeListener(this);
        if (packageManager != null) {
            packageManager.removeListener(this);
        }
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(riskReceiver);
    }

    /**
     * Adds the item's row when its scan starts; it has the same dependency on riskPreferenceList
     * as updateItemScanFinish.
     */
    private void updateItemScanBegin(SecurityItem item) {
        if (scanResultCategory == null) {
            SecurePayLog.errorTagged(TAG, "[updateItemScanBegin] mSecurityScanResultCategory = null");
            return;
        }
        riskPreferenceList.addItem(getContext(), item);
    }

    /**
     * Order matters here: risks are reported while scanManager can still answer isFinished.
     * Pending messages are removed before listeners are detached and the task quits, so no late
     * message reaches cleared preferences. Rows are cleared last.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SecurePayLog.debugTagged(TAG, "onDestroyView");
        unbindSecurityService();
        if (appPlatformDialog != null) {
            appPlatformDialog.dismiss();
        }
        if (marketDialog != null) {
            marketDialog.dismiss();
        }
        if (riskDialog != null) {
            riskDialog.dismiss();
        }
        if (statementPanel != null) {
            statementPanel.dismiss();
        }
        ActivityStack.remove(attachedActivity);
        reportRisks();
        unregisterReceivers();
        uiHandler.removeCallbacksAndMessages(null);
        scanManager.removeScanListeners();
        scanManager.quit();
        if (scanResultCategory != null) {
            SecurePayLog.debugTagged(TAG, "[onDestroyView] mSecurityScanResultCategory removeAll");
            scanResultCategory.removeAll();
        }
        riskPreferenceList.clear();
        attachedActivity = null;
    }

    /**
     * The first resume only clears firstResume. On later resumes a finished scan triggers the
     * lifecycle check, while an unfinished scan with a deferred request re-reads both permissions
     * and asks for the missing ones, provided the activity has no request pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        SecurePayLog.debugTagged(TAG, "onResume");
        isPaused = false;
        if (firstResume) {
            firstResume = false;
        } else if (scanManager.isFinished()) {
            LifecycleScopeLauncher.launchWithLifecycle(getViewLifecycleOwner(),
                    this::onSecurityCheckPassed, this::onSecurityCheckFailed);
        } else if (pendingPermissionRequest && (hostActivity instanceof SecurePayMainActivity)) {
            SecurePayLog.debugTagged(TAG, "resume, requestPermissions");
            SecurePayMainActivity activity = (SecurePayMainActivity) hostActivity;
            if (!activity.isPermissionPending()) {
                SecurePayLog.debugTagged(TAG, "real requestPermissions");
                pendingPermissionRequest = false;
                activity.setPermissionPending(true);
                int notifyState = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.POST_NOTIFICATIONS);
                boolean isNotifyGranted = (notifyState == PackageManager.PERMISSION_GRANTED)
                        || shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                boolean isContactsGranted = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED;
                requestPermissionsFromUser(isNotifyGranted, isContactsGranted, activity);
            }
        }
        // Runs on every resume, including the first: when riskDialog exists, is not showing and
        // the task is waiting for permission, the scan resumes.
        if (riskDialog != null && !riskDialog.isShowing() && scanManager.isWaitingPermission()) {
            scanManager.resumeAfterPermission();
        }
    }

    /**
     * Checks the platform app on each start; its dialog is created once and reused, and is
     * dismissed once the app is enabled again. The store dialog is only dismissed here, never
     * shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        ApplicationInfo appInfo = SecurePayUtils.getApplicationInfo2(getActivity(),
                "com.oplus.appplatform");
        if (SecurePayUtils.isDisabledSystemApp(appInfo)) {
            if (appPlatformDialog == null) {
                appPlatformDialog = SecurePayUtils.createForceEnableDialog(
                        getActivity(), appInfo, getString(ResourceIds.enableDisabledAppMessage), true);
            }
            if (!appPlatformDialog.isShowing()) {
                appPlatformDialog.show();
            }
        } else {
            if (appPlatformDialog != null && appPlatformDialog.isShowing()) {
                appPlatformDialog.dismiss();
            }
        }

        appInfo = SecurePayUtils.getApplicationInfo2(hostActivity,
                "com.heytap.market");
        if (!SecurePayUtils.isDisabledSystemApp(appInfo)) {
            if (marketDialog != null && marketDialog.isShowing()) {
                marketDialog.dismiss();
            }
        }
    }

    /**
     * set risk listener.
     *
     * @param riskListener listener
     */
    public void setRiskListener(RiskListener riskListener) {
        this.riskListener = riskListener;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        super.onViewCreated(v, bundle);
        SecurePayLog.debugTagged(TAG, "onViewCreated " + (attachedActivity != null));
        if (attachedActivity != null) {
            new BackgroundColorController(this,
                    (BackgroundRelativeLayout) attachedActivity.findViewById(ViewIds.backgroundLayout),
                    (AppBarLayout) attachedActivity.findViewById(ViewIds.appBarLayout));
            if (scanVideoPreference != null) {
                scanVideoPreference.setCallback(riskListener);
            }
        }
    }

    /**
     * Show wallet guard page.
     */
    public void showWalletGuard() {
        // With the service bound, the CTA state decides the path. Passed CTA with the guard flag
        // false shows the statement, whose confirm button opens the channel page; a true flag
        // opens the page directly. Unpassed CTA shows the statement leading to wallet
        // authorisation. A RemoteException is only logged.
        if (securityService != null) {
            try {
                String ctaState = securityService.queryCtaState(ServiceHelper.buildAuthRequest());
                if (!ServiceHelper.isCtaNotPassed(ctaState)) {
                    SecurePayLog.debugTagged(TAG, "isWalletCtaPassed");
                    boolean isFirstToGuardPage = SharedPreferencesUtil.getBooleanOrFalse(
                            hostActivity, "is_first_to_guard_page");
                    if (!isFirstToGuardPage) {
                        showStatementDialog(new COUIFullPageStatement.OnButtonClickListener() {
                            @Override
                            public void onBottomButtonClick() {
                                openSecurityChannelActivity();
                                if (statementPanel != null) {
                                    statementPanel.dismiss();
                                }
                            }

                            @Override
                            public void onExitButtonClick() {
                                if (statementPanel != null) {
                                    statementPanel.dismiss();
                                }
                            }
                        });
                    } else {
                        openSecurityChannelActivity();
                    }
                } else {
                    showStatementDialog(new COUIFullPageStatement.OnButtonClickListener() {
                        @Override
                        public void onBottomButtonClick() {
                            ServiceHelper.openWalletCtaAuth(hostActivity);
                            if (statementPanel != null) {
                                statementPanel.dismiss();
                            }
                        }

                        @Override
                        public void onExitButtonClick() {
                            if (statementPanel != null) {
                                statementPanel.dismiss();
                            }
                        }
                    });
                }
            } catch (RemoteException e) {
                SecurePayLog.errorTagged(TAG, e.toString());
            }
        } else {
            Toast.makeText(hostActivity, ResourceIds.serviceUnavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        addPreferencesFromResource(ColorIds.mainPreferences);
    }

    @Override
    public void onRiskFixed(String pkg) {
        resetVideoPreference();
        refreshProtectedAppList();
    }

    @Override
    public void onRiskIgnored(String pkg) {
        resetVideoPreference();
        if (protectedAppCategory == null) {
            return;
        }
        COUISwitchPreference switchPreference = (COUISwitchPreference)
                protectedAppCategory.findPreference(pkg);
        if (switchPreference != null) {
            protectedAppCategory.removePreference(switchPreference);
        }
    }

    @Override
    public void onCategoryChanged(String category) {
        if (!scanManager.isFinished()) {
            return;
        }
        securityManager.cleanRiskItems(requireContext(), category);
        riskPreferenceList.refreshForPackage(category);
        scanCallback.onScanFinished(true, false);
    }

    @Override
    public String getToolbarTitle() {
        return getActivity().getTitle().toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stops the running scan animation when the configuration changes.
        super.onConfigurationChanged(newConfig);
        if (scanVideoPreference != null) {
            scanVideoPreference.stopScanAnimation();
        }
    }

    /**
     * For the host to call after the user grants permissions; it resumes the paused scan without
     * re-checking.
     */
    public void onUserGrantedPermission() {
        SecurePayLog.debugTagged(TAG, "permission is granted by user");
        scanManager.resumeAfterPermission();
    }

    /**
     * Must be called before onViewCreated for the background controller to be installed.
     */
    public void setAttachedActivity(Activity activity) {
        attachedActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // hostActivity is set first because every later step reads it. On non-Hongshu devices the
        // video preference is added at order 1. Screen bindings follow, then listeners, then the
        // scan task and engine. riskPreferenceList exists before scanCallback is attached, and the
        // wallet service is bound last.
        View view = super.onCreateView(inflater,
                container, savedInstanceState);
        SecurePayLog.debugTagged(TAG, "onCreateView, entrance=" + AppStatus.getState());
        hostActivity = getActivity();
        packageManager = (RiskSource) hostActivity;
        if (HongshuOsChecker.isHongshuOsEnabled()) {
            SecurePayLog.info(TAG, "HongshuOs4gDevice");
        } else {
            PreferenceGroup screen = getPreferenceScreen();
            if (screen != null) {
                scanVideoPreference = new SecurityScanVideoPreference(hostActivity, null);
                scanVideoPreference.setPersistent(false);
                scanVideoPreference.setOrder(1);
                screen.addPreference(scanVideoPreference);
            }
        }
        protectedAppCategory = (ProtectedAppCategory) findPreference("category_protected_apps");
        bindSecurityChannel();
        bindMoreProtectedEntry();
        bindShieldLogo();
        removeMoreProtectedCategory();
        registerReceivers();
        refreshProtectedAppList();
        scanManager = new ScanTask(hostActivity, 0);
        securityManager = scanManager.getScanEngine();
        securityManager.setListener(this);
        initSecurityCategory(false);
        scanManager.addScanListener(scanCallback);
        if (scanVideoPreference != null) {
            scanVideoPreference.setScanListener(this::stopScan);
        } else if (HongshuOsChecker.isHongshuOsEnabled()) {
            // Without a video preference on Hongshu devices, the scan is stopped through a post to
            // the view, after this method returns.
            view.post(this::stopScanDelayed);
        }
        setToolbarMenu(ResourceIds.menu_main, this::onMenuItemSelected);
        if (!FeatureSupport.isAllowed()) {
            removeMenuItem(ViewIds.action_allowlist);
        }
        bindSecurityService();
        return view;
    }

    /**
     * Receives a boolean result from the video preference, which gets this listener in
     * onViewCreated.
     */
    public interface RiskListener {
        void onResult(boolean state);
    }
}
