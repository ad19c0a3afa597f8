/*
 * Runs a security scan while a protected payment app is in front and stops itself once none is.
 * onStartCommand hands a scan-risk intent to bootRiskCheck, either at once or 500 ms later through
 * mHandler. bootRiskCheck filters by the protected lists and the count of protected apps in front,
 * then starts or rebuilds a ScanTask. ScanTask events arrive through mScanCallback and become
 * messages on the main-looper mHandler, which filters risk items and passes results to
 * ScanUIManager. App-switch, split-screen, zoom-window and fold callbacks all lead to the
 * MSG_EXIT_SCAN check or to exitService, and the 30-second MSG_EXIT_SCAN timeout keeps re-arming
 * while a protected app stays in front.
 */
package com.oplus.securepay;

import android.app.OplusActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.securepay.check.SecurePayActions;
import app.checklist.AppListStorage;
import app.checklist.AppListUpdater;
import app.checklist.RomUpdateTask;
import model.PackageEntry;
import app.nordevia.ScanUIManager;
import app.fold.FoldSettingsHelper;
import app.securepay.main.ActivityStack;
import app.securepay.main.AppStatus;
import app.securepay.main.AppSwitchListener;
import app.securepay.main.AppSwitchManager;
import app.securepay.main.ResourceIds;
import event.EventParams;
import event.EventReporter;
import app.scan.DefaultSmsScanItem;
import app.security.SecurityItem;
import app.security.SecurityScanManager;
import app.securepay.system.SystemRootItem;
import window.WindowModeConstants;

import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppInfo;
import com.oplus.app.OplusSplitScreenObserver;
import com.oplus.securepay.scan.ScanListener;
import com.oplus.securepay.scan.ScanSessionHolder;
import com.oplus.securepay.scan.ScanTask;
import com.oplus.securepay.secondaryhome.SecondHomeDetectRootLayout;
import com.oplus.securepay.util.AppConfigUtils;
import com.oplus.securepay.util.OsenseBackgroundRunner;
import com.oplus.securepay.util.SecurePayIntents;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SettingStateUtil;
import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.securepay.util.SystemCompat;
import com.oplus.securepay.util.ThreadPoolUtil;
import com.oplus.splitscreen.OplusSplitScreenManager;
import com.oplus.wrapper.app.WindowConfiguration;
import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;

/**
 * Also acts as a fold-mode listener, registered in onCreate and removed in onDestroy. Handler
 * messages run on the main looper, while protected-list lookups are handed to ThreadPoolUtil.
 */
public class SecurityScanService extends Service implements FoldSettingsHelper.FoldModeListener {
    private static final String TAG = "SecurityScanService";
    /**
     * MSG_EXIT_SCAN is the re-armed exit check. sendExitMessage posts it at once, under the
     * literal 200, after dropping any pending copy, and scheduleTimeout posts it after DELAY_TIME.
     */
    private static final int MSG_EXIT_SCAN = 200;
    private static final int MSG_REGISTER_APPCHANGERECEIVER = 201;
    /**
     * MSG_TASK_START and MSG_TASK_RUNNING share one handler case that tells ScanUIManager a scan
     * began for mAppPackage. onItemProgress posts MSG_TASK_START + 1, which equals
     * MSG_TASK_RUNNING.
     */
    private static final int MSG_TASK_START = 100;
    private static final int MSG_TASK_RUNNING = 101;
    private static final int MSG_TASK_SCAN_FINISH = 103;
    private static final int MSG_TASK_CHECK_DUPLICATE = 108;
    private static final int MSG_RESULT_RELOAD = 109;
    /**
     * Carries the start Intent in msg.obj, so a postponed bootRiskCheck reads the same extras.
     */
    private static final int MSG_BOOT_RISK_CHECK = 104;
    /**
     * Top-activity names of the hard-coded package in isWeChatPayActivity that count as a payment
     * screen. The list is public and static, so code outside this class can read it.
     */
    public static final List PAY_ACTIVITIES = Arrays.asList(new String[]{"com.tencent.mm.plugin.wallet.pay.ui.WalletPayUI",
            "com.tencent.mm.plugin.offline.ui.WalletOfflineCoinPurseUI",
            "com.tencent.mm.framework.app.UIPageFragmentActivity",
            "com.tencent.kinda.framework.app.UIPageFragmentActivity"});
    /**
     * Packages that loadKillSettings always keeps in a stored keep-alive list, and the fallback
     * list when the stored string parses to null.
     */
    private static final List WECHAT_PACKAGES = Arrays.asList(new String[]{"com.tencent.mm", "com.google.android.apps.walletnfcrel"});
    /**
     * Default keep-alive list used by loadKillSettings when no stored list exists.
     */
    private static final List PAYMENT_PACKAGES = Arrays.asList(new String[]{"com.tencent.mm", "com.eg.android.AlipayGphone",
            "com.google.android.apps.walletnfcrel"});
    private static final String KEY_BOOT_UPDATE = "boot_update";
    private static final String KEY_NOT_KILL_BACKGROUND_APPS = "not_kill_apps";
    private static final String KEY_KILL_APP_TIME = "kill_time";
    /**
     * Thirty seconds between MSG_EXIT_SCAN checks while a protected app stays in front.
     */
    private static final long DELAY_TIME = 30000L;
    /**
     * Static, so getLastAppPackage reports the last scanned package to other code. It is set when
     * bootRiskCheck starts a scan and cleared in onDestroy unless the device is privileged.
     */
    private static String lastAppPackage = "";
    /**
     * Guards mTopAppInfos and the top-app query in getAllTopPackageNames. The app-switch listener
     * takes this lock while it already holds the service monitor.
     */
    private final Object mLock = new Object();
    /**
     * Snapshot of the top app infos, refreshed on each handled app switch and each new scan.
     * getCurrentFrontApp reads it.
     */
    private final List mTopAppInfos = new ArrayList();
    /**
     * Counts calls to registerAppChangeListener. It is only ever incremented, so each instance
     * makes at most three addListener attempts.
     */
    private int mRetryCount = 0;
    private Context mContext;
    private String mAppPackage;
    private String mLastFrontApp;
    /**
     * Night-mode bits of the configuration, stored in onCreate; the value is -1 until then.
     */
    private int mUiMode;
    private boolean mIsFolded;
    private SecondHomeDetectRootLayout mSecondHomeLayout;
    /**
     * Risk items from the engine after the finish handler has filtered them. Null means the engine
     * returned no list.
     */
    private List mRiskItems;
    private ScanTask mScanController;
    private AppSwitchManager mAppSwitchManager;
    private boolean mIsInSplitScreenMode;
    private boolean mIsInZoomMode;
    /**
     * True when the scan was triggered from the secondary home package. bootRiskCheck counts it as
     * one extra protected app, it keeps MSG_TASK_SCAN_FINISH from stopping the service, and a fold
     * change clears it.
     */
    private boolean mIsExternalScreenPaymentCard;
    private boolean mKillBackgroundApp;
    private List mNotKillAppList;
    /**
     * Set from SystemRootItem.shouldSkipScan in onCreate. When true, exitService leaves the scan
     * listeners attached, and the local receiver is neither registered nor unregistered.
     */
    private boolean mIsPrivilegedDevice;
    /**
     * Filled by syncAppStatesAsync when isProtectedPackage finds a package missing from the full
     * list.
     */
    private List mRiskAppList;
    private AppSwitchListener mAppSwitchListener;
    private OplusSplitScreenObserver mSplitScreenObserver;
    private IOplusZoomWindowObserver mZoomWindowObserver;
    /**
     * Scan engine of mScanController. It is replaced together with that task in onCreate and in
     * rebuildScanController, so getAllRiskItems always reads the current task's results.
     */
    private SecurityScanManager mScanTaskController;
    private Handler mHandler;
    private final ScanListener mScanCallback;
    private BroadcastReceiver mResultReceiver;

    /**
     * Builds every callback object. Setup that needs a running service, such as registrations and
     * the scan task, happens in onCreate instead.
     */
    public SecurityScanService() {
        this.mContext = this;
        this.mAppPackage = "";
        this.mLastFrontApp = "";
        this.mUiMode = -1;
        this.mIsFolded = false;
        this.mAppSwitchListener = new AppSwitchListener() {
            // Decides whether an app switch should trigger the exit check. Because && binds
            // tighter than ||, the outer test reads as (not the primary and not the secondary
            // split stack) or no protected app in front. Example: oldStackId equal to the primary
            // split mode with one protected app in front returns at once, while the same switch
            // with zero protected apps in front continues. The inner test lets unprotected
            // packages through, and protected ones only from split or fullscreen stacks.
            @Override
            public void onAppSwitch(String pkg, String activity, int oldStackId) {
                synchronized (SecurityScanService.this) {
                    SecurePayLog.debugTagged(TAG, "onAppSwitch");
                    // Split-screen switches are ignored while a protected app is still in front
                    if (oldStackId != readSplitScreenPrimaryMode() &&
                            oldStackId != readSplitScreenSecondaryMode() ||
                            countProtectedAppsInFront() == 0) {
                        if (!AppListStorage.isProtectedApp(mContext, pkg) ||
                                oldStackId == readSplitScreenSecondaryMode() ||
                                oldStackId == readFullscreenMode() ||
                                oldStackId == readSplitScreenPrimaryMode()) {
                            // Read before the snapshot below is refreshed, so it reflects the
                            // previous top apps.
                            String newFrontApp = getCurrentFrontApp();
                            SecurePayLog.debugTagged(TAG, "ACTION_ROM_APP_CHANGE, " +
                                    "prePkg=" + SecurePayUtils.maskString(pkg) +
                                    ", nextPkg=" + SecurePayUtils.maskString(activity) +
                                    ", mLastFrontApp=" + SecurePayUtils.maskString(mLastFrontApp) +
                                    ", currentFrontApp=" + SecurePayUtils.maskString(newFrontApp) +
                                    ", mIsExternalScreenPaymentCard=" +
                                    mIsExternalScreenPaymentCard);
                            // When both names are empty there is nothing to compare, so no exit
                            // check is posted.
                            if (!TextUtils.isEmpty(pkg) || !TextUtils.isEmpty(activity)) {
                                boolean hasScanResults = ScanUIManager.Companion.getOrCreate(SecurityScanService.this.getApplicationContext()).hasScanResults();
                                SecurePayLog.debugTagged(TAG, "hasRisk：" + hasScanResults);
                                // A switch from the secondary home package is ignored while an
                                // external-screen scan has results, which keeps those results
                                // shown. Every other case refreshes state and posts the exit
                                // check.
                                if (!TextUtils.equals("com.oplus.secondaryhome", pkg) ||
                                        !mIsExternalScreenPaymentCard || !hasScanResults) {
                                    mLastFrontApp = newFrontApp;
                                    synchronized (mLock) {
                                        mTopAppInfos.clear();
                                        mTopAppInfos.addAll(SecurePayUtils.getTopAppInfos());
                                    }

                                    SecurePayLog.debugTagged(TAG, "sendExitMsg");
                                    // Only posts MSG_EXIT_SCAN. The handler then decides on the
                                    // main thread whether to exit or re-arm the timeout.
                                    sendExitMessage();
                                } else {
                                    SecurePayLog.debugTagged(TAG, "return second Step");
                                }
                            } else {
                                SecurePayLog.debugTagged(TAG, "return one Step");
                            }
                        }
                    } else {
                        return;
                    }
                }
            }

            // Any activity exit ends the service as a normal exit.
            @Override
            public void onActivityExit(OplusAppExitInfo exitInfo) {
                exitService(true);
            }
        };
        this.mSplitScreenObserver = new OplusSplitScreenObserver() {
            // Leaving split screen with no protected app in front ends the service. Entering split
            // screen only records the mode, which bootRiskCheck reads.
            @Override
            public void onStateChanged(String statusChange, Bundle bundle) {
                super.onStateChanged(statusChange, bundle);
                if ("splitScreenModeChange".equals(statusChange) && bundle != null) {
                    mIsInSplitScreenMode = bundle.getBoolean("isInSplitScreenMode", false);
                    SecurePayLog.debugTagged(TAG, "split screen mode changed, isInSplitScreenMode = " + mIsInSplitScreenMode);
                    if (!mIsInSplitScreenMode) {
                        int protectedAppInFront = countProtectedAppsInFront();
                        if (protectedAppInFront == 0) {
                            SecurePayLog.debugTagged(TAG, "protected app in front not empty, exit split screen mode");
                            exitService(true);
                        }
                    }
                }

            }
        };
        // These callbacks keep mIsInZoomMode current for bootRiskCheck. Hiding or losing the zoom
        // window ends the service when no protected app is in front.
        this.mZoomWindowObserver = new IOplusZoomWindowObserver.Stub() {
            public void onInputMethodChanged(boolean visibility) {
            }

            public void onZoomWindowDied(String arg1) {
                SecurePayLog.debugTagged(TAG, "onZoomWindowDied");
                mIsInZoomMode = false;
                int appInFront = countProtectedAppsInFront();
                if (appInFront == 0) {
                    exitService(true);
                }

            }

            public void onZoomWindowHide(OplusZoomWindowInfo windowInfo) {
                SecurePayLog.debugTagged(TAG, "onZoomWindowHide");
                mIsInZoomMode = false;
                int appInFront = countProtectedAppsInFront();
                if (appInFront == 0) {
                    exitService(true);
                }

            }

            public void onZoomWindowShow(OplusZoomWindowInfo windowInfo) {
                mIsInZoomMode = true;
                SecurePayLog.debugTagged(TAG, "onZoomWindowShow");
            }
        };
        // Created on the main looper, so every case below runs on the main thread, including
        // messages posted from pool threads.
        this.mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TASK_START:
                    case MSG_TASK_RUNNING:
                        ScanUIManager.Companion.getOrCreate(SecurityScanService.this).dispatchScanStart(mAppPackage);
                        break;
                    // Checks run in order. Screen off exits with normalExit false, and the package
                    // tested by isWeChatInFront being in front exits. If any protected app is in
                    // front, the 30-second timeout is re-armed; otherwise the service exits.
                    case MSG_EXIT_SCAN:
                        if (!SecurePayUtils.isScreenOn(mContext)) {
                            SecurePayLog.debugTagged(TAG, "MSG_EXIT_PAY_APP, screen off, exit");
                            exitService(false);
                            return true;
                        }

                        if (isWeChatInFront()) {
                            SecurePayLog.debugTagged(TAG, "isEnterWeChatApp exit");
                            exitService(true);
                            return true;
                        }

                        int pkgInFront = countProtectedAppsInFront();
                        if (pkgInFront != 0) {
                            SecurePayLog.debugTagged(TAG, "sendTimeOut");
                            scheduleTimeout();
                            return true;
                        }

                        SecurePayLog.debugTagged(TAG, "getNumProtecedAppFront = 0 ,exit");
                        exitService(true);
                        break;
                    // Runs one second after onScanFinished, or again when MSG_RESULT_RELOAD
                    // reposts it.
                    case MSG_TASK_SCAN_FINISH:
                        String appPackage = getCurrentFrontApp();
                        SecurePayLog.debugTagged(TAG, "MSG_TASK_SCAN_FINISH");
                        synchronized (SecurityScanService.this) {
                            SecurePayLog.debugTagged(TAG, "MSG_TASK_SCAN_FINISH, currentFrontApp=" + SecurePayUtils.maskString(appPackage) + ", mLastFrontApp=" + SecurePayUtils.maskString(mLastFrontApp) + ", mIsExternalScreenPaymentCard = " + mIsExternalScreenPaymentCard);
                            // Stops only when no protected app is in front and the scan did not
                            // come from the secondary home. It reports the app exit the way
                            // exitService does, but leaves the scan listeners attached.
                            if (countProtectedAppsInFront() == 0 && !mIsExternalScreenPaymentCard) {
                                SecurePayLog.debugTagged(TAG, "MSG_TASK_SCAN_FINISH, currentFrontApp=" + SecurePayUtils.maskString(appPackage) + " not in front");
                                ScanUIManager.Companion.getOrCreate(SecurityScanService.this.getApplicationContext()).dispatchPayAppExit(true);
                                stopSelf();
                                return true;
                            }
                        }

                        SecurePayLog.debugTagged(TAG, "MSG_TASK_SCAN_FINISH_NEXT");
                        // A null list from the engine is reported as a finished scan with no risk.
                        mRiskItems = mScanTaskController.getAllRiskItems();
                        if (mRiskItems == null) {
                            ScanUIManager.Companion.getOrCreate(SecurityScanService.this.getApplicationContext()).dispatchScanEnd();
                            reportScanResult(true);
                            sendDetectionRisk(true);
                            SecurePayLog.debugTagged(TAG, "MSG_TASK_SCAN_FINISH, currentFrontApp=" + SecurePayUtils.maskString(appPackage) + " has no risk");
                            return true;
                        }

                        // Drops default-SMS items when the never_show_default_sms_risk preference
                        // is set. It also drops any other item, including SMS items when the
                        // preference is off, whose hasPendingFix is true. Example: with the
                        // preference set, [SMS item, item with a pending fix, plain item] leaves
                        // only the plain item.
                        if (!mRiskItems.isEmpty()) {
                            ListIterator iterator = mRiskItems.listIterator();

                            while (iterator.hasNext()) {
                                SecurityItem securityItem = (SecurityItem) iterator.next();
                                if (!(securityItem instanceof DefaultSmsScanItem) || !SharedPreferencesUtil.getBooleanOrFalse(mContext, "never_show_default_sms_risk")) {
                                    if (securityItem.hasPendingFix()) {
                                        iterator.remove();
                                    }
                                } else {
                                    iterator.remove();
                                }
                            }
                        }

                        // True when no item is left after filtering. It is passed on as the
                        // no-risk value, so true leads to dispatchScanEnd, event value 1 and
                        // broadcast code 1004.
                        boolean hasRiskItem = mRiskItems.isEmpty();
                        if (hasRiskItem) {
                            ScanUIManager.Companion.getOrCreate(SecurityScanService.this.getApplicationContext()).dispatchScanEnd();
                        } else {
                            ScanUIManager.Companion.getOrCreate(SecurityScanService.this.getApplicationContext()).dispatchScanDiscovery(mRiskItems);
                        }

                        reportScanResult(hasRiskItem);
                        sendDetectionRisk(hasRiskItem);
                        SecurePayLog.debugTagged(TAG, "MSG_TASK_SCAN_FINISH, show dialog");
                        break;
                    // Resumes a scan that is waiting for permission.
                    case MSG_TASK_CHECK_DUPLICATE:
                        SecurePayLog.debugTagged(TAG, "duplicate check, task resume");
                        if (mScanController.isWaitingPermission()) {
                            mScanController.resumeAfterPermission();
                        }
                        break;
                    case MSG_BOOT_RISK_CHECK:
                        Intent intent = (Intent) msg.obj;
                        bootRiskCheck(intent);
                        break;
                    // Reposts a finished scan's result after unfolding, but only when a protected
                    // app is in front and the scan has finished. Removing any queued
                    // MSG_TASK_SCAN_FINISH first keeps the result from being handled twice.
                    case MSG_RESULT_RELOAD:
                        SecurePayLog.debugTagged(TAG, "result reload");
                        int currentProtectedAppNum = countProtectedAppsInFront();
                        if (currentProtectedAppNum != 0 && mScanController != null && mScanController.isFinished()) {
                            SecurePayLog.debugTagged(TAG, "result reload finished");
                            mHandler.removeMessages(MSG_TASK_SCAN_FINISH);
                            mHandler.sendEmptyMessage(MSG_TASK_SCAN_FINISH);
                        }
                        break;
                    // Retry path for registerAppChangeListener, posted 500 ms after a failed
                    // addListener.
                    case MSG_REGISTER_APPCHANGERECEIVER:
                        registerAppChangeListener();
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
        // Forwards ScanTask events to mHandler so the UI work runs on the main thread.
        this.mScanCallback = new ScanListener() {
            @Override
            public void onItemProgress(SecurityItem item, int result) {
                SecurePayLog.debugTagged(TAG, "onItemScanBegin");
                mHandler.obtainMessage(MSG_TASK_START + 1).sendToTarget();
            }

            @Override
            public void onItemScanned(SecurityItem item, int result) {
                SecurePayLog.debugTagged(TAG, "onItemScanDone");
                mHandler.obtainMessage(102, item).sendToTarget();
            }

            @Override
            public void onScanStarted() {
                SecurePayLog.debugTagged(TAG, "onTaskStart");
                mHandler.sendEmptyMessage(MSG_TASK_START);
            }

            // Resumes the task at once if it is waiting. The same resume also runs on
            // MSG_TASK_CHECK_DUPLICATE and on the action.task.resume broadcast.
            @Override
            public void onPermissionRequired() {
                SecurePayLog.debugTagged(TAG, "onTaskPaused");
                if (mScanController.isWaitingPermission()) {
                    mScanController.resumeAfterPermission();
                }
            }

            // Closes every activity tracked by ActivityStack once the task resumes.
            @Override
            public void onPermissionGranted() {
                SecurePayLog.debugTagged(TAG, "onTaskResumed");
                ActivityStack.finishAll();
            }

            // Both flags are ignored; the finish message is always posted one second later.
            @Override
            public void onScanFinished(boolean isError, boolean hasPause) {
                SecurePayLog.debugTagged(TAG, "onTaskFinished");
                mHandler.sendEmptyMessageDelayed(MSG_TASK_SCAN_FINISH, 1000L);
            }
        };
        // Registered only with LocalBroadcastManager. A resume action is acted on whenever the
        // task is waiting for permission, but the found-risk action is forwarded only after the
        // scan has finished.
        this.mResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mScanController.isWaitingPermission() && "action.task.resume".equals(intent.getAction())) {
                    SecurePayLog.debugTagged(TAG, "onReceive, ACTION_TASK_RESUME");
                    mScanController.resumeAfterPermission();
                }

                if ("action.task.activity.finish".equals(intent.getAction())) {
                    SecurePayLog.debugTagged(TAG, "onReceive, ACTION_TASK_ACTIVITY_FINISH");
                }

                if (!mScanController.isFinished()) {
                    SecurePayLog.debugTagged(TAG, "onReceive, return");
                } else {
                    if ("local.intent.action.FOUND_RISK".equals(intent.getAction())) {
                        ScanUIManager.Companion.getOrCreate(SecurityScanService.this.getApplicationContext()).dispatchFoundRisk();
                        SecurePayLog.debugTagged(TAG, "onReceive, LOCAL_ACTION_FOUND_RISK");
                    }

                }
            }
        };
    }

    /**
     * Starts from defaults, with killing on and PAYMENT_PACKAGES as the keep-alive list, then
     * overrides them from shared preferences. A stored kill_time above zero keeps killing on, and
     * zero or below turns it off. A stored not_kill_apps string replaces the list; if parsing
     * gives null, the list becomes WECHAT_PACKAGES.
     */
    private void loadKillSettings() {
        mKillBackgroundApp = true;
        mNotKillAppList = PAYMENT_PACKAGES;
        boolean hasKillTime = SharedPreferencesUtil.hasKey(this, KEY_KILL_APP_TIME);
        if (hasKillTime) {
            mKillBackgroundApp = SharedPreferencesUtil.getInt(this, KEY_KILL_APP_TIME) > 0;
        }
        SecurePayLog.debugTagged(TAG, "hasUpdated=" + hasKillTime + ", mKillBackgroundApp=" + mKillBackgroundApp);
        boolean hasNotKillApps = SharedPreferencesUtil.hasKey(this, KEY_NOT_KILL_BACKGROUND_APPS);
        if (hasNotKillApps) {
            mNotKillAppList = SecurePayUtils.splitCommaList(SharedPreferencesUtil.getString(this, KEY_NOT_KILL_BACKGROUND_APPS));
            if (mNotKillAppList == null) {
                mNotKillAppList = WECHAT_PACKAGES;
            } else {
                // Always keep the default apps, without duplicates
                ArrayList defaultApps = new ArrayList(WECHAT_PACKAGES);
                mNotKillAppList.removeAll(defaultApps);
                mNotKillAppList.addAll(defaultApps);
            }
        }
        SecurePayLog.debugTagged(TAG, "hasUpdated=" + hasNotKillApps + ", mNotKillAppList size=" + mNotKillAppList.size());
    }

    /**
     * Exits and returns true when the front app matches an entry in protected list 0 whose
     * recorded activity does not contain the current top activity name. onCreate then skips all
     * setup. Entries with a null activity never cause an exit.
     */
    private boolean handleDelayedCreate() {
        String frontApp = getCurrentFrontApp();
        String topActivity = SecurePayUtils.getTopActivityName();
        List entries = AppListStorage.loadProtectedAppList(mContext, 0, true);
        for (int index = 0; index < entries.size(); index++) {
            PackageEntry entry = (PackageEntry) entries.get(index);
            if (TextUtils.equals(frontApp, entry.getPackageName()) && entry.getActivity() != null
                    && !entry.getActivity().contains(topActivity)) {
                exitService(true);
                SecurePayLog.debugTagged(TAG, "checkIsDelayCreate handleExit true,pkg = " + SecurePayUtils.maskString(frontApp));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true, meaning go on, for any package other than the hard-coded one. For that package
     * it returns true only when the top activity is one of PAY_ACTIVITIES. Otherwise it adds an
     * entry for each PAY_ACTIVITIES name to protected list 0, saves that list on a pool thread
     * with duplicates dropped, and returns false so bootRiskCheck exits.
     */
    private boolean isWeChatPayActivity(String pkg) {
        if (!"com.tencent.mm".equals(pkg)) {
            return true;
        }
        String topActivity = SecurePayUtils.getTopActivityName();
        List payActivities = PAY_ACTIVITIES;
        if (payActivities.contains(topActivity)) {
            return true;
        }
        List appList = AppListStorage.getProtectedAppList(mContext, 0);
        for (String activity : (List<String>) payActivities) {
            appList.add(new PackageEntry("com.tencent.mm", activity));
        }
        ThreadPoolUtil.execute(() -> updateDefaultAppList(appList));
        return false;
    }

    /**
     * Returns the first top app's package unless mAppPackage is among the top apps, in which case
     * mAppPackage wins. Example: top apps [A, B] with mAppPackage B gives B, and with mAppPackage
     * C gives A. An empty snapshot gives an empty string.
     */
    private String getCurrentFrontApp() {
        String frontApp = "";
        synchronized (mLock) {
            if (!mTopAppInfos.isEmpty()) {
                if (((OplusAppInfo) mTopAppInfos.get(0)).appInfo != null) {
                    frontApp = ((OplusAppInfo) mTopAppInfos.get(0)).appInfo.packageName;
                }
                // Prefer the scanned package if it is among the top apps
                for (OplusAppInfo info : (List<OplusAppInfo>) mTopAppInfos) {
                    ApplicationInfo appInfo = info.appInfo;
                    if (appInfo != null && TextUtils.equals(appInfo.packageName, mAppPackage)) {
                        frontApp = mAppPackage;
                    }
                }
            }
            return frontApp;
        }
    }

    /**
     * Uses the platform window-mode constant when SystemCompat reports the API is available, else
     * the local constant. The two split-screen readers below follow the same rule.
     */
    private int readFullscreenMode() {
        if (SystemCompat.isOplusApiSupported()) {
            return WindowConfiguration.WINDOWING_MODE_FULLSCREEN;
        }
        return WindowModeConstants.FULLSCREEN;
    }

    /**
     * Counts on a pool thread through ThreadPoolUtil, with 0 as the given default. The exit
     * decisions in the callbacks and the handler compare this count with zero.
     */
    private int countProtectedAppsInFront() {
        return ThreadPoolUtil.executeWithDefault(() -> computeProtectedAppsInFront(), 0);
    }

    private int readSplitScreenPrimaryMode() {
        if (SystemCompat.isOplusApiSupported()) {
            return WindowConfiguration.WINDOWING_MODE_SPLIT_SCREEN_PRIMARY;
        }
        return WindowModeConstants.SPLIT_PRIMARY;
    }

    public static String getLastAppPackage() {
        return lastAppPackage;
    }

    private int readSplitScreenSecondaryMode() {
        if (SystemCompat.isOplusApiSupported()) {
            return WindowConfiguration.WINDOWING_MODE_SPLIT_SCREEN_SECONDARY;
        }
        return WindowModeConstants.SPLIT_SECONDARY;
    }

    /**
     * normalExit is passed through to dispatchPayAppExit, and only the screen-off exit passes
     * false. On privileged devices the listeners stay attached, which matches onCreate's early
     * return.
     */
    private void exitService(boolean normalExit) {
        if (!mIsPrivilegedDevice) {
            ScanTask scanController = this.mScanController;
            if (scanController != null) {
                scanController.removeScanListeners();
            }
        }
        ScanUIManager.Companion.getOrCreate(getApplicationContext()).dispatchPayAppExit(normalExit);
        stopSelf();
    }

    /**
     * Runs findWeChatInFront on a pool thread with FALSE as the given default. That check can also
     * update the stored lists through isProtectedPackage.
     */
    private boolean isWeChatInFront() {
        return ThreadPoolUtil.executeWithDefault(() -> findWeChatInFront(), Boolean.FALSE);
    }

    // Syncs the stored protected list with the package's presence in the full app list
    private boolean isProtectedPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        List allApps = AppListStorage.getProtectedAppList(mContext, 0);
        if (allApps.isEmpty()) {
            SecurePayLog.error("all app list empty");
            return false;
        }
        // When boot_update is unset, the cached list and the stored package times are refreshed
        // once. The flag is then set so later calls skip this step.
        boolean bootUpdated = SharedPreferencesUtil.getBooleanOrFalse(mContext, KEY_BOOT_UPDATE);
        boolean result = true;
        if (!bootUpdated) {
            SecurePayLog.debug("boot not update, just update");
            AppListUpdater.replaceCachedAppList(allApps);
            AppListUpdater.refreshPackageTimes(mContext, allApps);
            SharedPreferencesUtil.putBoolean(mContext, KEY_BOOT_UPDATE, true);
        }
        // List 0, read as allApps, is compared against list 1, the stored protected subset. The
        // package's matches in each list decide which branch runs.
        List protectedApps = AppListStorage.getProtectedAppList(mContext, 1);
        List matchedAll = AppConfigUtils.filterByPackage(allApps, pkg);
        List matchedProtected = AppConfigUtils.filterByPackage(protectedApps, pkg);
        boolean inAllList = matchedAll != null && !matchedAll.isEmpty();
        boolean inProtectedList = matchedProtected != null && !matchedProtected.isEmpty();
        long lastUpdateTime = 0L;
        long firstInstallTime = 0L;
        long longVersionCode = 0L;
        // A package that is not installed leaves all three values at 0. Those zeros still flow
        // into the comparisons and into the saved baselines.
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(pkg, 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
            firstInstallTime = packageInfo.firstInstallTime;
            longVersionCode = packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            SecurePayLog.errorTagged(TAG, "isProtectedApp: getPackageInfo error:" + e.getMessage());
        }
        // Parsed as: in the full list, not in list 1, and (not user-changed, or (update time
        // changed and (fresh install or same version))). Example: a user-changed package, updated
        // since the saved time and keeping the saved version code, is added to list 1 and true is
        // returned. With a new version code it is not added, and false is returned.
        if (inAllList && !inProtectedList && (!AppListUpdater.isUserChanged(mContext, pkg)
                || lastUpdateTime != AppListUpdater.getUpdateTime(mContext, pkg)
                && (lastUpdateTime == firstInstallTime || longVersionCode == AppListUpdater.getVersionCode(mContext, pkg)))) {
            protectedApps.addAll(matchedAll);
            AppListStorage.saveProtectedAppList(mContext, protectedApps, 1);
        } else if (!inAllList) {
            if (inProtectedList) {
                protectedApps.removeAll(matchedProtected);
                AppListStorage.saveProtectedAppList(mContext, protectedApps, 1);
                inProtectedList = false;
            }
            AppListUpdater.cacheAllApps(allApps);
            mRiskAppList = AppListUpdater.syncAppStatesAsync(mContext, allApps, protectedApps);
            result = inProtectedList;
        } else {
            result = inProtectedList;
        }
        // The update time and version code baselines are written on every call, whichever branch
        // ran.
        AppListUpdater.saveUpdateTime(mContext, pkg, lastUpdateTime);
        AppListUpdater.saveVersionCode(mContext, pkg, longVersionCode);
        return result;
    }

    private Boolean checkProtectedApp(String pkg) {
        return isProtectedPackage(pkg);
    }

    private void updateDefaultAppList(List appList) {
        // Drops duplicate entries before saving.
        AppListStorage.saveProtectedAppList(mContext, new ArrayList(new LinkedHashSet(appList)), 0);
    }

    /**
     * Counts each top package that appears in protected list 0. A package with no listed
     * activities always counts. Example: two protected top packages, one listing activities X and
     * Y while the top activity is Z, give a count of 1. A package that appears twice among the top
     * apps is counted twice.
     */
    private Integer computeProtectedAppsInFront() {
        int count = 0;
        List appList = AppListStorage.getProtectedAppList(mContext, 0);
        ArrayList packageNames = AppConfigUtils.getDistinctPackages(appList);
        for (String pkg : (List<String>) getAllTopPackageNames()) {
            if (packageNames.contains(pkg)) {
                List entries = AppConfigUtils.filterByPackage(appList, pkg);
                if (entries != null && !entries.isEmpty()) {
                    ArrayList activities = AppConfigUtils.getContentList(entries);
                    // Only count the app when one of its listed activities is on top
                    if (!activities.isEmpty() && !activities.contains(SecurePayUtils.getTopActivityName())) {
                        continue;
                    }
                }
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true only when the hard-coded package is among the top packages and passes
     * isProtectedPackage. isProtectedPackage runs for each top package before the name is
     * compared, so each call can update the stored lists.
     */
    private Boolean findWeChatInFront() {
        for (String pkg : (List<String>) getAllTopPackageNames()) {
            if (isProtectedPackage(pkg) && TextUtils.equals(pkg, "com.tencent.mm")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Cancels a reload posted by onFoldingModeChanged, so a new start command is not followed by
     * an outdated result reload.
     */
    private void removePendingFoldCheck() {
        mHandler.removeMessages(MSG_RESULT_RELOAD);
    }

    /**
     * Runs RomUpdateTask on the calling pool thread and always returns TRUE.
     */
    private Object runRomUpdate() {
        new RomUpdateTask(mContext, null).execute();
        return Boolean.TRUE;
    }

    /**
     * Adds mAppSwitchListener, retrying after 500 ms through MSG_REGISTER_APPCHANGERECEIVER when
     * addListener returns false. The check uses the count before incrementing, so attempts run
     * with counts 0, 1 and 2, and the fourth call stops.
     */
    private void registerAppChangeListener() {
        AppSwitchManager appSwitchManager = this.mAppSwitchManager;
        if (appSwitchManager == null) {
            SecurePayLog.debugTagged(TAG, "registerAppChangeReceiver failed. mAppSwitchManger is empty");
            return;
        }
        if (mRetryCount++ >= 3) {
            SecurePayLog.debugTagged(TAG, "registerAppChangeReceiver failed. mRetryTime = " + mRetryCount);
            return;
        }
        if (!appSwitchManager.addListener(mAppSwitchListener)) {
            mHandler.sendEmptyMessageDelayed(MSG_REGISTER_APPCHANGERECEIVER, 500L);
        }
    }

    private void registerLocalReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("local.intent.action.FOUND_RISK");
        filter.addAction("action.task.resume");
        filter.addAction("action.task.activity.finish");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResultReceiver, filter);
    }

    /**
     * A failed registration is only logged, so the service keeps running without split-screen
     * updates.
     */
    private void registerSplitScreenObserver2() {
        try {
            SecurePayLog.debugTagged(TAG, "registerSplitScreenObserver: "
                    + OplusSplitScreenManager.getInstance().registerSplitScreenObserver(mSplitScreenObserver));
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    /**
     * A failed registration is only logged, so mIsInZoomMode then changes only through other
     * paths.
     */
    private void registerZoomWindowObserver2() {
        try {
            SecurePayLog.debugTagged(TAG, "registerZoomWindowObserver: "
                    + OplusZoomWindowManager.getInstance().registerZoomWindowObserver(mZoomWindowObserver));
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    /**
     * Detaches and quits the old task, then replaces mScanController and mScanTaskController
     * together before scanning starts again. This way the finish handler's getAllRiskItems reads
     * the new engine.
     */
    private void rebuildScanController() {
        mScanController.removeScanListeners();
        mScanController.quit();
        mScanController = new ScanTask(mContext, 2);
        mScanTaskController = mScanController.getScanEngine();
        mScanController.addScanListener(mScanCallback);
        startScanning();
    }

    /**
     * Sends 1004 when isSafe and 1001 otherwise under detection_result. It uses a regular
     * sendBroadcast, not the local manager that mResultReceiver listens on.
     */
    private void sendDetectionRisk(boolean isSafe) {
        SecurePayLog.debugTagged(TAG, "sendDetectionRisk, isSafe = " + isSafe);
        int result = isSafe ? 1004 : 1001;
        Intent intent = new Intent("oplus.securepay.action.DETECTION_RISK_RESULT");
        intent.putExtra("detection_result", result);
        sendBroadcast(intent);
    }

    /**
     * Reports 1 for no risk and 0 otherwise, tagged with mAppPackage.
     */
    private void reportScanResult(boolean noRisk) {
        EventReporter.report(mContext, "event_scan_result", EventParams.ofScanResult(mAppPackage, noRisk ? 1 : 0));
    }

    /**
     * Calls setSecureItem on the provider with the type and count in a Bundle. An unstable client
     * is used, so the provider's process dying does not take this process down with it. The client
     * is closed in finally, and any exception is only logged and never reaches the caller.
     */
    private void setSecureItem(Context context, String secureType, int addCount) {
        ContentProviderClient client = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return;
            }
            client = contentResolver.acquireUnstableContentProviderClient("com.color.provider.SafeProvider");
            if (client != null) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_secure_type", secureType);
                bundle.putInt("extra_add_count", addCount);
                client.call("setSecureItem", context.getPackageName(), bundle);
            }
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Replacing any pending MSG_EXIT_SCAN keeps a single timeout queued, so repeated calls push
     * the next check 30 seconds out instead of stacking checks.
     */
    private void scheduleTimeout() {
        mHandler.removeMessages(MSG_EXIT_SCAN);
        mHandler.sendEmptyMessageDelayed(MSG_EXIT_SCAN, DELAY_TIME);
    }

    /**
     * Does nothing when onCreate returned before the manager was created.
     */
    private void unregisterAppChangeListener() {
        AppSwitchManager appSwitchManager = this.mAppSwitchManager;
        if (appSwitchManager != null) {
            appSwitchManager.removeListener(mAppSwitchListener);
        }
    }

    /**
     * Skipped when the feature setting is off; in that case onCreate stopped before registering
     * the receiver.
     */
    private void unregisterLocalReceiver() {
        if (!SettingStateUtil.isSecurePayEnabled(mContext)) {
            SecurePayLog.debugTagged(TAG, "Receiver not registered, SecurePay is disabled!");
            return;
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResultReceiver);
    }

    private void unregisterSplitScreenObserver2() {
        try {
            SecurePayLog.debugTagged(TAG, "unregisterSplitScreenObserver: "
                    + OplusSplitScreenManager.getInstance().unregisterSplitScreenObserver(mSplitScreenObserver));
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    private void unregisterZoomWindowObserver2() {
        try {
            SecurePayLog.debugTagged(TAG, "unregisterZoomWindowObserver: "
                    + OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(mZoomWindowObserver));
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    private void updateFoldState() {
        mIsFolded = FoldSettingsHelper.isFolded();
    }

    /**
     * Starts the ROM update on a pool thread so onCreate is not blocked by it.
     */
    public void runInitTask() {
        ThreadPoolUtil.execute(() -> runRomUpdate());
    }

    protected boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Queries every top app under mLock and returns their package names in order. A
     * RemoteException is logged and yields an empty list.
     */
    public List getAllTopPackageNames() {
        OplusActivityManager mAms = new OplusActivityManager();
        List appList = new ArrayList();
        synchronized (this.mLock) {
            try {
                List appInfoList = mAms.getAllTopAppInfos();
                List copyAppInfoList = new ArrayList(appInfoList);
                Iterator iterator = copyAppInfoList.iterator();

                while (iterator.hasNext()) {
                    OplusAppInfo info = (OplusAppInfo) iterator.next();
                    appList.add(info.appInfo.packageName);
                }
            } catch (RemoteException e) {
                SecurePayLog.errorTagged(TAG, e.getMessage());
            }

            return appList;
        }
    }

    /**
     * Any fold change restarts the 30-second timeout and clears the external-screen flag. Folding
     * exits. Unfolding posts MSG_RESULT_RELOAD, the literal 109, after 500 ms so a finished result
     * can be shown again.
     */
    @Override
    public void onFoldingModeChanged(int i) {
        updateFoldState();
        scheduleTimeout();
        mIsExternalScreenPaymentCard = false;
        if (mSecondHomeLayout != null) {
            mSecondHomeLayout.reset();
        }

        if (mIsFolded) {
            SecurePayLog.debugTagged(TAG, "current is fold");
            exitService(true);
        } else {
            SecurePayLog.debugTagged(TAG, "current is open");
            mHandler.sendEmptyMessageDelayed(109, 500L);
        }

    }

    /**
     * Steps run in order: the start notice goes out, tracked activities are closed, the scan is
     * chosen for mAppPackage, the exit timeout is armed and the provider count is raised by one.
     * mAppPackage must already be set.
     */
    public void startScanning() {
        SecurePayLog.debugTagged(TAG, "onInit");
        mScanCallback.onScanStarted();
        ActivityStack.finishAll();
        mScanController.determineScan(mAppPackage);
        scheduleTimeout();
        setSecureItem(mContext, "secure_pay", 1);
    }


    /**
     * Started service only; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The delayed-create and feature-setting checks come first, so an early exit registers
     * nothing. mResultReceiver dereferences mScanController, and it is registered only after the
     * task exists. On a privileged device the UI binding is done but the local receiver is not
     * registered.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SecurePayLog.debugTagged(TAG, "onCreate");
        boolean handleSameAppExit = handleDelayedCreate();
        if (handleSameAppExit) {
            return;
        }

        if (!SettingStateUtil.isSecurePayEnabled(mContext)) {
            stopSelf();
            SecurePayLog.debugTagged(TAG, "onCreate SecurePay is disabled!");
            return;
        }

        runInitTask();
        mScanController = new ScanTask(mContext, 2);
        mScanTaskController = mScanController.getScanEngine();
        mScanController.addScanListener(mScanCallback);
        loadKillSettings();
        mAppSwitchManager = new AppSwitchManager(this);
        registerAppChangeListener();
        registerSplitScreenObserver2();
        registerZoomWindowObserver2();
        // Folding stops the service (onFoldingModeChanged).
        FoldSettingsHelper.INSTANCE.registerObserver(this);
        mIsPrivilegedDevice = SystemRootItem.shouldSkipScan();
        ScanUIManager.Companion.getOrCreate(this).bindScanService(this);
        if (mIsPrivilegedDevice) {
            return;
        }

        // Keeps only the night-mode bits of uiMode.
        mUiMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        registerLocalReceiver();
    }

    @Override
    public void onDestroy() {
        // Removing all handler messages below keeps any queued timeout, finish or boot check from
        // running after the service is destroyed.
        SecurePayLog.debugTagged(TAG, "SecurityScanService onDestroy");
        // AppStatus is reset only when no tracked activity remains open.
        if (!ActivityStack.hasActivities()) {
            AppStatus.setState(-1);
        }
        ScanSessionHolder.setSessionTag(null);

        unregisterAppChangeListener();
        unregisterSplitScreenObserver2();
        unregisterZoomWindowObserver2();
        FoldSettingsHelper.INSTANCE.unregisterObserver(this);
        mHandler.removeCallbacksAndMessages(null);
        if (mScanController != null) {
            mScanController.removeScanListeners();
            mScanController.quit();
        }
        // Mirrors onCreate: on a privileged device, the local receiver and background running are
        // left untouched.
        if (mIsPrivilegedDevice) {
            Log.d("SecurePay", "r return");
            return;
        }
        // Clearing both package fields lets the next bootRiskCheck treat any non-empty package as
        // new.
        lastAppPackage = "";
        mAppPackage = "";
        unregisterLocalReceiver();

        removeSecondHomeLayoutFromWindow();
        ScanUIManager.Companion.getOrCreate(this).unbindScanService();
        OsenseBackgroundRunner.stopBackgroundRunning2(this);
    }

    private void removeSecondHomeLayoutFromWindow() {
        if (mSecondHomeLayout != null) {
            mSecondHomeLayout.dismiss(true);
        }
    }


    /**
     * Always returns START_NOT_STICKY, so the system does not restart the service after killing
     * it. Only scan-risk actions reach bootRiskCheck; any other action only starts background
     * running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SecurePayLog.debugTagged(TAG, "onStartCommand");
        // Cancels a pending fold reload from a pool thread. Handler.removeMessages may be called
        // from any thread.
        ThreadPoolUtil.execute(this::removePendingFoldCheck);
        if (intent == null) {
            SecurePayLog.errorTagged(TAG, "onStartCommand, intent = null");
            return Service.START_NOT_STICKY;
        }

        if (!SettingStateUtil.isSecurePayEnabled(mContext)) {
            SecurePayLog.debugTagged(TAG, "onStartCommand,SecurePay is disabled!");
            return Service.START_NOT_STICKY;
        }

        try {
            final Context applicationContext = getApplicationContext();
            // The app platform package info is looked up off the main thread. A null result, which
            // is also the given default, stops handling.
            ApplicationInfo appInfo = ThreadPoolUtil.executeWithDefault(()->getAppPlatformInfo(applicationContext), null);
            if (appInfo == null) {
                SecurePayLog.errorTagged(TAG, "get application info is fail ! application info is null .");
                return Service.START_NOT_STICKY;
            }

            // If that platform app is disabled, a notification asks for it to be enabled and no
            // scan runs.
            if (!SecurePayUtils.isDisabledSystemApp(appInfo)) {
                String action = intent.getAction();
                if (SecurePayActions.isScanRiskAction(action)) {
                    String pkg;
                    // An extra that cannot be read falls back to an empty previous package.
                    try {
                        pkg = intent.getStringExtra("extra_key_pre_pkg");
                    } catch (Exception e) {
                        pkg = "";
                        SecurePayLog.errorTagged(TAG, e.getMessage());
                    }
                    final String prePkg = pkg;
                    // When the previous package is a launcher package, the check runs now.
                    // Otherwise it is posted 500 ms later; false, the given default, also leads to
                    // the delayed path.
                    Boolean isPackageReady = ThreadPoolUtil.executeWithDefault(()-> isPackageReady(applicationContext, prePkg), false);
                    if(!isPackageReady) {
                        SecurePayLog.debugTagged(TAG, "delay bootRiskCheck");
                        ThreadPoolUtil.execute(()-> postDelayedBootCheck(intent));
                    } else {
                        bootRiskCheck(intent);
                    }
                }
            } else {
                SecurePayUtils.showForceEnableNotification(this, appInfo, this.getString(ResourceIds.forceEnableMessage));
                return Service.START_NOT_STICKY;
            }
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, "SecurePayService exception: " + e.getMessage());
        }

        OsenseBackgroundRunner.startBackgroundRunning2(this, 1);
        return Service.START_NOT_STICKY;
    }

    /**
     * Runs on a pool thread but posts to the main-looper handler. Removing the pending check first
     * means only the latest intent is checked after a burst of start commands.
     */
    private void postDelayedBootCheck(Intent intent) {
        mHandler.removeMessages(MSG_BOOT_RISK_CHECK);
        Message message = mHandler.obtainMessage(MSG_BOOT_RISK_CHECK, intent);
        mHandler.sendMessageDelayed(message, 500L);
    }

    private static ApplicationInfo getAppPlatformInfo(Context context) {
        return SecurePayUtils.getApplicationInfo2(context, "com.oplus.appplatform");
    }

    private static Boolean isPackageReady(Context context, String prePkg) {
        return SecurePayUtils.isLauncherPackage(context, prePkg);
    }

    /**
     * The main decision path. Unprotected packages are ignored, zero protected apps in front
     * exits, and an unmatched pay activity exits. A repeat for the current mAppPackage either
     * exits on extra_key_exit or re-sends the current verdict. A new package with no existing
     * results becomes mAppPackage and a scan starts.
     */
    private void bootRiskCheck(Intent intent) {
        if (intent == null) {
            SecurePayLog.errorTagged(TAG, "bootRiskCheck, intent is null");
        } else {
            String appPackage = SecurePayIntents.getStringExtraSafe(intent, "extra_key_app_pkg");
            String prePkg = SecurePayIntents.getStringExtraSafe(intent, "extra_key_pre_pkg");
            boolean isExit = SecurePayIntents.getBooleanExtraSafe(intent, "extra_key_exit", false);
            SecurePayLog.debugTagged(TAG, "bootRiskCheck, appPackage=" + SecurePayUtils.maskString(appPackage) + ", mAppPackage=" + SecurePayUtils.maskString(mAppPackage) + ", exit=" + isExit + ", prevPackage=" + SecurePayUtils.maskString(prePkg));
            // checkProtectedApp also syncs the stored lists; it runs on a pool thread with false
            // as the given default.
            Boolean isProtectedApp = ThreadPoolUtil.executeWithDefault(()->checkProtectedApp(appPackage), false);
            if (!isProtectedApp) {
                SecurePayLog.debugTagged(TAG, "unprotected app: " + SecurePayUtils.maskString(appPackage));
            } else {
                int numProtectedAppFront = countProtectedAppsInFront();
                // The secondary home counts as one extra protected app, so a scan from it goes
                // ahead even when nothing protected is in front on the main display.
                if ("com.oplus.secondaryhome".equals(prePkg)) {
                    mIsExternalScreenPaymentCard = true;
                    ++numProtectedAppFront;
                }

                if (numProtectedAppFront == 0) {
                    exitService(true);
                    SecurePayLog.debugTagged(TAG, "numProtectedAppFront is 0,return");
                } else {
                    if (!isWeChatPayActivity(appPackage)) {
                        exitService(true);
                        SecurePayLog.debugTagged(TAG, "is not WX Pay Activity");
                    } else {
                        if (!TextUtils.isEmpty(appPackage)) {
                            EventReporter.report(mContext, "event_id_trigger_protect_app", EventParams.ofProtectedApp(appPackage));
                        }

                        SecurePayLog.debugTagged(TAG, "bootRiskCheck, mIsExternalScreenPaymentCard=" + mIsExternalScreenPaymentCard + ",numProtectedAppFront = " + numProtectedAppFront + ",mIsInSplitScreenMode = " + mIsInSplitScreenMode + ",mIsInZoomMode = " + mIsInZoomMode);
                        // Treated as a repeat when the package matches mAppPackage, unless split
                        // or zoom mode is on with exactly two protected apps in front. Example:
                        // split screen, a count of 2 and the same package skip this branch and
                        // reach the rescan below.
                        if ((!mIsInSplitScreenMode && !mIsInZoomMode || numProtectedAppFront != 2) && TextUtils.equals(mAppPackage, appPackage)) {
                            if (isExit) {
                                exitService(true);
                            } else {
                                boolean hasRisk = ScanUIManager.Companion.getOrCreate(getApplicationContext()).hasScanResults();
                                sendDetectionRisk(!hasRisk);
                                SecurePayLog.debugTagged(TAG, "duplicate bootRiskCheck  appPackage=" + SecurePayUtils.maskString(appPackage) + ", hasRisk=" + hasRisk + ",mIsExternalScreenPaymentCard = " + mIsExternalScreenPaymentCard + ",numProtectedAppFront = " + numProtectedAppFront);
                            }
                        } else if (TextUtils.isEmpty(appPackage)) {
                        } else {
                            boolean hasRisk = ScanUIManager.Companion.getOrCreate(getApplicationContext()).hasScanResults();
                            // Existing results block a new scan, so the package fields keep their
                            // old values.
                            if (hasRisk) {
                                SecurePayLog.debugTagged(TAG, "onStartCommand, getHasRisk = true");
                            } else {
                                // mAppPackage and lastAppPackage are set only here. The snapshot
                                // is refreshed so getCurrentFrontApp can prefer the new package.
                                mAppPackage = appPackage;
                                lastAppPackage = appPackage;
                                synchronized (this.mLock) {
                                    this.mTopAppInfos.clear();
                                    this.mTopAppInfos.addAll(SecurePayUtils.getTopAppInfos());
                                }

                                // A leftover state other than -1 or 2, with no open activity, is
                                // treated as -1, which lets the session tag below be set.
                                int lastEntry = AppStatus.getState();
                                if (lastEntry != -1 && lastEntry != 2 && !ActivityStack.hasActivities()) {
                                    lastEntry = -1;
                                }

                                AppStatus.setState(2);
                                // A privileged device with overlay permission gets the system-root
                                // notice instead of a scan, and the provider count is still
                                // raised.
                                if (mIsPrivilegedDevice && this.canDrawOverlays(mContext)) {
                                    ScanUIManager.Companion.getOrCreate(getApplicationContext()).dispatchSystemRoot(mAppPackage);
                                    setSecureItem(mContext, "secure_pay", 1);
                                } else {
                                    // The session tag is set only for a fresh start or when the
                                    // state is already 2.
                                    if (lastEntry == -1 || lastEntry == 2) {
                                        SecurePayLog.debugTagged(TAG, "ScanTimeController.setAppPackageName, lastEntry=" + lastEntry);
                                        ScanSessionHolder.setSessionTag(appPackage);
                                    }

                                    // Same split or zoom test as above. With two protected apps in
                                    // a split or zoom layout, the old task is quit and a fresh one
                                    // is started.
                                    if (!mIsInZoomMode && !mIsInSplitScreenMode || numProtectedAppFront != 2) {
                                        startScanning();
                                    } else {
                                        SecurePayLog.debugTagged(TAG, "need rescan");
                                        rebuildScanController();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * Drops any queued exit check, including a pending 30-second timeout, and posts one at once to
     * run on the main thread.
     */
    public void sendExitMessage() {
        mHandler.removeMessages(200);
        mHandler.sendEmptyMessage(200);
    }

}
