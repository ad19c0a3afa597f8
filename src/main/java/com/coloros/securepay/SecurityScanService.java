/*
 * Runs a risk scan each time a protected app comes to the front and reports the outcome through a
 * status-bar interactor, a detection broadcast, stats events, risk dialogs and notifications.
 * onStartCommand checks the request and passes it to handleBootRiskCheck, either at once or
 * through a 500 ms handler message. handleBootRiskCheck decides whether the package is protected
 * or a duplicate, then starts or rebuilds the ScanTaskManager. Task callbacks are turned into
 * messages on a main-looper Handler, and message 103 turns the scanner's risk items into a verdict
 * and walks them one RiskDialog at a time. App-switch, split-screen and zoom-window callbacks,
 * plus a 30-second recheck message, call stopScan once no protected app is in front. Flags such as
 * mAppPackage, mIsShowingDialog and mIgnoreRisk are shared by all these paths, while
 * mFrontAppInfos is guarded by mLock.
 */
package com.coloros.securepay;

import a2.DefaultSmsRiskItem;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import c2.SystemRootRiskItem;

import com.oplus.app.OplusAppInfo;
import com.oplus.app.OplusSplitScreenObserver;
import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import f2.AppState;

import h2.AppListInitializer;
import h2.AppListStore;
import h2.AppStateStore;

import i2.RiskItemInfo;
import i2.ScanTaskListener;
import i2.ScanTaskManager;
import i2.ScanTimeController;

import j2.RiskItem;
import j2.RiskScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import k2.StatsData;
import k2.StatsReporter;

import l2.StatusBarInteractor;

import m2.AppChecks;
import m2.AppLogger;
import m2.IntentUtils;
import m2.LogUtil;
import m2.PrefsHelper;
import m2.ThreadUtil;

import w1.AppSwitchListener;
import w1.AppSwitchManager;
import w1.ScanEntryState;
import w1.ScanTimer;

import z1.PhoneManagerRiskItem;

/**
 * A started service that also implements StatusBarListener, so the interactor created in
 * handleBootRiskCheck with addListener(this) can call back into startScan.
 */
public class SecurityScanService extends Service implements StatusBarInteractor.StatusBarListener {
    /**
     * Used by initKillBackgroundConfig when a stored list exists: they are merged back into that
     * list, or used alone when parseList returns null.
     */
    private static final List<String> DEFAULT_NOT_KILL_APPS = Arrays.asList(
            "com.tencent.mm",
            "com.google.android.apps.walletnfcrel");

    /**
     * Starting value of mNotKillAppList, which is kept as is when no not_kill_apps preference has
     * been stored.
     */
    private static final List<String> DEFAULT_PROTECTED_APPS = Arrays.asList(
            "com.tencent.mm",
            "com.eg.android.AlipayGphone",
            "com.google.android.apps.walletnfcrel");

    /**
     * When mAppPackage is in this list, showRiskDialog and showSystemRootDialog replace the
     * dialog's negative button with an ignore action.
     */
    private static final List<String> PAYMENT_APP_PACKAGES = Arrays.asList(
            "com.tencent.mm",
            "com.eg.android.AlipayGphone",
            "com.google.android.apps.walletnfcrel");

    /**
     * Static copy of the package being scanned, read through getCurrentAppPackage. It is set in
     * handleBootRiskCheck and cleared in onDestroy, except on the rooted-device path, which
     * returns before clearing it.
     */
    private static String sCurrentAppPackage = "";
    /**
     * Guards only mFrontAppInfos. The other flags are read and written without it, and some of
     * them under synchronized(this) instead.
     */
    private final Object                  mLock                     = new Object();
    /**
     * Snapshot of AppChecks.getFrontAppInfos. It is refreshed on each accepted app switch and each
     * adopted scan request, and getCurrentFrontApp reads it.
     */
    private final List<OplusAppInfo>      mFrontAppInfos            = new ArrayList<>();
    /**
     * Copied from mRiskScanner when message 103 is handled and stays null until then.
     * findNextRiskItem walks it by index, and the FIXED_RISK branch of mFixedRiskReceiver loops
     * over it.
     */
    private       List<RiskItem>          mRiskItems;
    /**
     * Always taken from the current mScanTaskManager. restartScan replaces both together so that
     * message 103 reads the new task's results.
     */
    private       RiskScanner             mRiskScanner;
    private       ScanTaskManager         mScanTaskManager;
    private       Context                 mContext                  = this;
    /**
     * Set once in onCreate from SystemRootRiskItem.isSystemRooted. When true, no broadcast
     * receivers are registered and stopScan goes straight to stopSelf. handleBootRiskCheck shows
     * the system-root dialog instead of scanning when overlays are allowed.
     */
    private       boolean                 mIsLegacyDevice;
    /**
     * Kept current by the split-screen and zoom-window observers. handleBootRiskCheck combines
     * these two flags with a protected front count of 2 to tell a duplicate request from one that
     * needs a rescan.
     */
    private       boolean                 mIsInSplitScreenMode;
    private       boolean                 mIsInZoomWindow;
    private       boolean                 mExitedProtectedApp;
    /**
     * True from the moment a RiskDialog is shown until an action or a forced dismissal clears it.
     * While it is true, a new scan request for another package is answered with a negative
     * detection result and no scan is started.
     */
    private       boolean                 mIsShowingDialog;
    /**
     * Set when the user ignores a risk, or when overlays cannot be drawn so risks go to a
     * notification. The end of a dialog chain then reports through notifyIgnoredRisk, and stopScan
     * posts one risk notification before clearing it.
     */
    private       boolean                 mIgnoreRisk;
    /**
     * True while a PermissionActivity launch is pending. It makes the app-switch listener skip
     * switches into this app's own package, and the action.task.activity.finish broadcast clears
     * it.
     */
    private       boolean                 mIsActivityStarting;
    /**
     * Set when a request's previous package was the secondary-home screen. It adds one to the
     * protected front count and keeps message 103 from giving up when no protected app is detected
     * in front.
     */
    private       boolean                 mIsExternalScreenPaymentCard;
    /**
     * Package currently being scanned. Each new request is compared with it to spot duplicates,
     * and getCurrentFrontApp prefers it whenever it appears anywhere in the front snapshot.
     */
    private       String                  mAppPackage               = "";
    private       String                  mLastFrontApp             = "";
    /**
     * Filled by initKillBackgroundConfig. The flag defaults to true and becomes false only when a
     * stored kill_time is zero or negative.
     */
    private       boolean                 mKillBackgroundApp;
    private       List<String>            mNotKillAppList;
    /**
     * Counts registerAppChangeListener attempts. The post-increment test lets counts 0, 1 and 2
     * through, so at most three register calls are made before it gives up.
     */
    private       int                     mRetryTime                = 0;
    /**
     * Created on the first adopted request and set to null by dismissStatusBar. Every update goes
     * through a null check because stopScan or finishScan may already have cleared it.
     */
    private       StatusBarInteractor     mStatusBarInteractor;
    private       AppSwitchManager        mAppSwitchManager;
    /**
     * Enable-app dialogs raised after EXIT_APP or FIX_RISK when the target app is disabled.
     * Dismissing either one stops the service, and while either is showing, finishScan leaves
     * stopSelf to that dismissal.
     */
    private       Dialog                  mAthenaDialog;
    private       Dialog                  mPhoneManagerDialog;
    /**
     * The single RiskDialog on screen. showRiskDialog closes any previous one before replacing it,
     * and mFixedRiskReceiver compares each item's dialog with it by identity.
     */
    private       RiskDialog              mShowingDialog;
    /**
     * Locks the service instance, the same monitor used by the 103 handler branch and by the
     * synchronized dismissStatusBar, so the front-app bookkeeping does not interleave with those.
     */
    private       AppSwitchListener mAppSwitchListener = new AppSwitchListener() {
        @Override
        public void onAppSwitch(String prePkg, String nextPkg, int changeType) {
            synchronized (SecurityScanService.this) {
                // A change whose type equals either a_2 constant is acted on only when no
                // protected app is in front. Any other change type is always handled.
                boolean isPowerChange = changeType == com.oplus.compat.app.a_2.b ||
                        changeType == com.oplus.compat.app.a_2.c;
                if (!isPowerChange || countProtectedFrontApps() == 0) {
                    String currentFrontApp = getCurrentFrontApp();
                    AppLogger.debug("ACTION_ROM_APP_CHANGE, prePkg="
                            + AppChecks.formatPackage(prePkg)
                            + ", nextPkg="
                            + AppChecks.formatPackage(nextPkg)
                            + ", mLastFrontApp="
                            + AppChecks.formatPackage(mLastFrontApp)
                            + ", currentFrontApp="
                            + AppChecks.formatPackage(currentFrontApp)
                            + ", mIsShowingDialog="
                            + mIsShowingDialog
                            + ", mIgnoreRisk="
                            + mIgnoreRisk
                            + ", mIsExternalScreenPaymentCard="
                            + mIsExternalScreenPaymentCard);
                    // Both packages empty means nothing actually switched, so the snapshot is left
                    // alone.
                    if (TextUtils.isEmpty(prePkg) && TextUtils.isEmpty(nextPkg)) {
                        return;
                    }
                    // While PermissionActivity is launching, a switch into this app would make
                    // message 200 find no protected app in front and stop the scan, so it is
                    // skipped.
                    if (mIsActivityStarting && nextPkg.equals("com.coloros.securepay")) {
                        return;
                    }
                    // Leaving the secondary-home screen during an external-screen request that
                    // already has a dialog up, or a risk ignored, must not tear that state down.
                    if (TextUtils.equals("com.oplus.secondaryhome", prePkg)
                            && mIsExternalScreenPaymentCard
                            && (mIsShowingDialog || mIgnoreRisk)) {
                        return;
                    }
                    // The snapshot is refreshed under mLock before message 200 is queued, so the
                    // recheck on the main looper sees the new front apps.
                    mLastFrontApp = currentFrontApp;
                    synchronized (mLock) {
                        mFrontAppInfos.clear();
                        mFrontAppInfos.addAll(AppChecks.getFrontAppInfos());
                    }
                    scheduleStatusBarUpdate();
                }
            }
        }
    };
    private       OplusSplitScreenObserver mSplitScreenObserver = new OplusSplitScreenObserver() {
        @Override
        public void onStateChanged(String state, Bundle data) {
            super.onStateChanged(state, data);
            // Only the mode-change event is handled. Leaving split screen with no protected app
            // left in front ends the scan, and a risk notification is posted when risks had been
            // ignored.
            if ("splitScreenModeChange".equals(state)) {
                if (data != null) {
                    mIsInSplitScreenMode = data.getBoolean("isInSplitScreenMode", false);
                    AppLogger.debug(
                            "split screen mode changed, isInSplitScreenMode = " + mIsInSplitScreenMode);
                    if (!mIsInSplitScreenMode) {
                        if (countProtectedFrontApps() == 0) {
                            AppLogger.debug("protected app in front not empty, exit split screen mode");
                            stopScan(true);
                        }
                    }
                }
            }
        }
    };
    /**
     * Hiding or killing the zoom window clears mIsInZoomWindow and stops the scan if no protected
     * app is left in front. Showing it only sets the flag, which handleBootRiskCheck later reads.
     */
    private       IOplusZoomWindowObserver mZoomWindowObserver = new IOplusZoomWindowObserver.Stub() {
        @Override
        public void onInputMethodChanged(boolean arg0) {
        }

        @Override
        public void onZoomWindowDied(String arg0) {
            AppLogger.debug("onZoomWindowDied");
            mIsInZoomWindow = false;
            if (countProtectedFrontApps() == 0) {
                stopScan(true);
            }
        }

        @Override
        public void onZoomWindowHide(OplusZoomWindowInfo arg0) {
            AppLogger.debug("onZoomWindowHide");
            mIsInZoomWindow = false;
            if (countProtectedFrontApps() == 0) {
                stopScan(true);
            }
        }

        @Override
        public void onZoomWindowShow(OplusZoomWindowInfo arg0) {
            mIsInZoomWindow = true;
            AppLogger.debug("onZoomWindowShow");
        }
    };
    /**
     * Main-looper handler. Every scan-listener callback, recheck and delayed retry passes through
     * it, so dialogs and status-bar updates all run on one thread. Every branch returns true, so
     * each message is consumed.
     */
    private       Handler                   mHandler                  = new Handler(
            Looper.getMainLooper(),
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        // Task start and each item start both push state 1000 to the status bar,
                        // if it still exists.
                        case 100:
                        case 101:
                            if (mStatusBarInteractor != null) {
                                mStatusBarInteractor.updateState(1000, null);
                            }
                            break;
                        case 103: //MSG_TASK_SCAN_FINISH:
                            // Before using the results, confirm that a protected app, or an
                            // external-screen request, is still in front. If not, the session
                            // closes without a risk notification.
                            String currentFrontApp = getCurrentFrontApp();
                            synchronized (SecurityScanService.this) {
                                AppLogger.debug("MSG_TASK_SCAN_FINISH, currentFrontApp="
                                        + AppChecks.formatPackage(currentFrontApp)
                                        + ", mLastFrontApp="
                                        + AppChecks.formatPackage(mLastFrontApp)
                                        + ", mIsExternalScreenPaymentCard = "
                                        + mIsExternalScreenPaymentCard);
                                if (countProtectedFrontApps() == 0 && !mIsExternalScreenPaymentCard) {
                                    AppLogger.debug(
                                            "MSG_TASK_SCAN_FINISH, currentFrontApp=" + AppChecks.formatPackage(currentFrontApp) + " not in front");
                                    finishScan(false);
                                    return true;
                                }
                            }
                            // A null list from the scanner counts as fully safe: the status bar
                            // gets 1004 with TRUE, stats record safe, a positive result is
                            // broadcast and no dialog appears.
                            mRiskItems = mRiskScanner.getRiskItems();
                            if (mRiskItems == null) {
                                if (mStatusBarInteractor != null) {
                                    mStatusBarInteractor.updateState(1004, Boolean.TRUE);
                                }
                                saveScanResult(true);
                                sendDetectionRiskResult(true);
                                AppLogger.debug("MSG_TASK_SCAN_FINISH, currentFrontApp=" + AppChecks.formatPackage(currentFrontApp) + " has no risk");
                                return true;
                            }
                            // Drops at most one DefaultSmsRiskItem, and only after the user has
                            // ticked never-show on its ignore button, which stores
                            // never_show_default_sms_risk. The break keeps the index loop from
                            // running on after the list shrinks.
                            if (mRiskItems.size() > 0) {
                                for (int i = 0; i < mRiskItems.size(); i++) {
                                    if (mRiskItems.get(i) instanceof DefaultSmsRiskItem
                                            && PrefsHelper.getBoolean(
                                            mContext,
                                            "never_show_default_sms_risk")) {
                                        mRiskItems.remove(i);
                                        break;
                                    }
                                }
                            }
                            // Safe when nothing remains, or when exactly one item remains and it
                            // is trusted. Two trusted items still count as unsafe here, yet
                            // showRiskDialog would then skip both and call notifyNoRisk.
                            boolean isRiskAllSafe = mRiskItems.size() == 0;
                            if (mRiskItems.size() == 1) {
                                boolean hasTrusted = mRiskItems.get(0).hasTrusted();
                                if (hasTrusted) {
                                    isRiskAllSafe = true;
                                    AppLogger.debug("MSG_TASK_SCAN_FINISH, riskitem has trusted");
                                }
                            }
                            // The same safe/unsafe split, 1004 or 1001, is used for the status
                            // bar, the stats event and the detection broadcast.
                            if (mStatusBarInteractor != null) {
                                mStatusBarInteractor.updateState(isRiskAllSafe ? 1004 : 1001,
                                        null);
                            }
                            saveScanResult(isRiskAllSafe);
                            sendDetectionRiskResult(isRiskAllSafe);
                            AppLogger.debug("MSG_TASK_SCAN_FINISH, show dialog");
                            // Without overlay permission no dialog can appear. The risks become a
                            // notification plus a prompt to grant the permission, and mIgnoreRisk
                            // is set so that stopScan and later chain ends treat them as ignored.
                            if (mRiskItems.size() > 0) {
                                if (canDrawOverlays(mContext))
                                    showRiskDialog(mRiskItems.get(0));
                                else {
                                    mIgnoreRisk = true;
                                    postRiskNotification();
                                    postOverlayPermissionNotification();
                                }
                            }
                            break;
                        // Recheck, posted at once by app switches and every 30 s by
                        // scheduleScanTimeout. Screen off stops without a notification and
                        // isWeChatInFront true stops with one. Any other protected front app
                        // re-arms the 30 s timer, and none stops the scan.
                        case 200:
                            if (!AppChecks.isScreenOn(mContext)) {
                                AppLogger.debug("MSG_DISMISS_STATUS_BAR, screen off, exit");
                                stopScan(false);
                                return true;
                            }
                            if (isWeChatInFront()) {
                                stopScan(true);
                                return true;
                            }
                            if (countProtectedFrontApps() != 0) {
                                scheduleScanTimeout();
                                break;
                            }
                            stopScan(true);
                            break;
                        // Retry of a failed app-switch registration, posted 500 ms later by
                        // registerAppChangeListener.
                        case 201:
                            registerAppChangeListener();
                            break;
                        // Deferred scan request from onStartCommand. msg.obj carries the original
                        // Intent.
                        case 100 + 4: {
                            handleBootRiskCheck((Intent) msg.obj);
                            break;
                        }
                        // Task paused: PermissionActivity is launched now, checked at 500 ms (a
                        // relaunch there adds one more check 500 ms later), and at 3 s the task is
                        // resumed if it is still paused, so a lost launch cannot stall the scan.
                        case 100 + 5: {
                            AppLogger.debug("start activity");
                            mIsActivityStarting = true;
                            mHandler.sendEmptyMessageDelayed(100 + 6, 500);
                            mHandler.sendEmptyMessageDelayed(100 + 8, 3000);
                            startPermissionActivity();
                            break;
                        }
                        // Relaunches only if AppState reports that the activity has not started
                        // yet.
                        case 100 + 6: {
                            AppLogger.debug("check activity start");
                            if (!AppState.isActivityStarted()) {
                                mIsActivityStarting = true;
                                mHandler.sendEmptyMessageDelayed(100 + 7, 500);
                                startPermissionActivity();
                            }
                            break;
                        }
                        case 100 + 7: {
                            AppLogger.debug("check activity again");
                            if (!AppState.isActivityStarted()) {
                                mIsActivityStarting = true;
                                startPermissionActivity();
                            }
                            break;
                        }
                        // Runs 3 s after the pause, whether or not the activity ever reported
                        // back.
                        case 100 + 8: {
                            AppLogger.debug("duplicate check, task resume");
                            if (mScanTaskManager.isPaused()) {
                                mScanTaskManager.resume();
                            }
                            break;
                        }
                    }
                    return true;
                }
            });

    /**
     * Builds a notification from the scanner's current items. One remaining item supplies its own
     * title and summary; several use a plural count string. It always uses id 1, so a new post
     * replaces the previous one, and tapping it opens SecurePayMainActivity in a fresh task with
     * entrance 3.
     */
    private void postRiskNotification() {

        // Reads the scanner directly rather than mRiskItems, so the DefaultSmsRiskItem filtering
        // done in message 103 does not apply here.
        List<RiskItem> items = mRiskScanner.getRiskItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        List<RiskItem> riskItems = new ArrayList<>();
        for (RiskItem item : items) {
            // An item is kept unless it is both trustable and trusted. An untrustable item is kept
            // even when hasTrusted returns true.
            if (!item.isTrustable() || !item.hasTrusted()) {
                riskItems.add(item);
            }
        }
        if (riskItems.isEmpty()) {
            return;
        }
        String title;
        String summary;
        if (riskItems.size() == 1) {
            RiskItemInfo itemInfo = riskItems.get(0).getInfo();
            title = itemInfo.getTitle();
            summary = itemInfo.getSummary();
        } else {
            // The count picks the plural form and fills it in: three items pick the form for 3 and
            // insert 3.
            title = getResources().getQuantityString(
                    R.plurals.security_scan_finish_found_risk,
                    riskItems.size(),
                    riskItems.size());
            summary = getResources().getString(R.string.scan_finish_found_risk_notification);
        }

        Intent notificationIntent = new Intent();
        notificationIntent.setClass(mContext, SecurePayMainActivity.class);
        notificationIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("entrance", 3);
        // Request code 0 with FLAG_UPDATE_CURRENT, so repeated posts reuse one PendingIntent and
        // refresh its extras.
        PendingIntent contentIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The channel is recreated on every post. Recreating an existing channel keeps the user's
        // settings for it.
        NotificationChannel notificationChannel =
                new NotificationChannel(
                        "ChannelID1000",
                        getResources().getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
        // VISIBILITY_SECRET keeps these notifications off the secure lock screen.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationChannel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                Notification.AUDIO_ATTRIBUTES_DEFAULT);
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification.Builder builder =
                new Notification.Builder(mContext, "ChannelID1000")
                        .setSmallIcon(R.drawable.ic_securitypay_launcher)
                        .setContentTitle(title)
                        .setContentText(summary)
                        .setShowWhen(true)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);
        // Without a NotificationManager nothing is posted, and the built channel is simply
        // dropped.
        if (notificationManager != null) {
            Notification notification = builder.build();
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Posts notification id 2 on its own channel, which opens the system overlay-permission
     * screen. It does nothing if the permission was granted in the meantime.
     */
    private void postOverlayPermissionNotification() {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!canDrawOverlays(mContext)) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            "ChannelID2000",
                            getResources().getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT);
            String title =
                    getString(R.string.permission_overlay_title_notification);
            String summary =
                    getString(R.string.permission_overlay_summary_notification);

            Intent notificationIntent = new Intent();
            notificationIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    .putExtra("entrance", 3);
            // Request code 1, unlike the risk notification's 0, keeps the two PendingIntents
            // separate.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            mContext,
                            1,
                            notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder =
                    new Notification.Builder(mContext, "ChannelID2000")
                            .setSmallIcon(R.drawable.ic_securitypay_launcher)
                            .setContentTitle(title)
                            .setContentText(summary)
                            .setShowWhen(true)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setStyle(new Notification.BigTextStyle().bigText(summary));
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = builder.build();
                notificationManager.notify(2, notification);
            }
        }
    }

    /**
     * Shows the dialog for riskItem, or for the next item after it that is neither safe nor
     * trusted; if none is left it reports no risk. Each user action reports stats and then either
     * shows the next item's dialog or ends the chain with notifyNoRisk or notifyIgnoredRisk, so a
     * list of risks is walked one dialog at a time.
     */
    private void showRiskDialog(final RiskItem riskItem) {
        AppLogger.debug(
                "showRiskDialog, item="
                        + riskItem
                        + ", isSafe="
                        + riskItem.isSafe()
                        + ", hasTrusted="
                        + riskItem.hasTrusted());
        final RiskItem item =
                (riskItem.isSafe() || riskItem.hasTrusted()) ? findNextRiskItem(riskItem) : riskItem;
        if (item == null) {
            AppLogger.debug("showRiskDialog, no more risk items, return");
            notifyNoRisk();
            return;
        }
        // The listener is attached before show so no action is missed.
        final RiskDialog wrapper = item.createDialog();
        wrapper.addListener(
                new RiskDialog.Listener() {

                    @Override
                    public void onAction(RiskDialog.Action action) {
                        // Removed on the first action, so each dialog is answered only once even
                        // if it fires again.
                        wrapper.removeListener(this);
                        // Found before the switch. It skips items that are safe or trusted, and is
                        // null at the end of the list.
                        RiskItem nextItem = findNextRiskItem(item);
                        switch (action) {
                            case FIX_RISK:
                                // This item type's fix needs the phone-manager app. If that app is
                                // disabled an enable dialog is shown, and its dismissal stops the
                                // service.
                                if (item instanceof PhoneManagerRiskItem) {
                                    ApplicationInfo phoneManager =
                                            AppChecks.getAppInfo(mContext, "com.coloros.phonemanager");
                                    if (phoneManager == null) {
                                        AppLogger.warn("get Application info fail! application info is null.");
                                    } else if (AppChecks.isAppDisabled(phoneManager)) {
                                        mPhoneManagerDialog =
                                                AppChecks.createEnableDialog(
                                                        mContext,
                                                        phoneManager,
                                                        mContext.getString(R.string.app_name),
                                                        false);
                                        mPhoneManagerDialog.setOnDismissListener(
                                                new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        onFixDismissed(dialog);
                                                    }
                                                });
                                        if (!mPhoneManagerDialog.isShowing()) {
                                            mPhoneManagerDialog.show();
                                        }
                                    }
                                }
                                mIsShowingDialog = false;
                                mShowingDialog = null;
                                StatsReporter.report(mContext,
                                        "event_scan_risk",
                                        StatsData.riskAction(
                                                item.getType(),
                                                ScanEntryState.get(),
                                                0));
                                // While the dialog still has a fix pending, the chain does not
                                // move on here.
                                if (!wrapper.hasPendingFix()) {
                                    if (nextItem == null) {
                                        if (mIgnoreRisk) {
                                            notifyIgnoredRisk();
                                            break;
                                        }
                                        notifyNoRisk();
                                        break;
                                    }
                                    showRiskDialog(nextItem);
                                }
                                break;

                            // Besides moving to the next item, ignoring sets mIgnoreRisk, so the
                            // end of the chain reports ignored risk.
                            case IGNORE_RISK:
                                mIgnoreRisk = true;
                                mIsShowingDialog = false;
                                mShowingDialog = null;
                                StatsReporter.report(mContext,
                                        "event_scan_risk",
                                        StatsData.riskAction(
                                                item.getType(),
                                                ScanEntryState.get(),
                                                1));
                                if (nextItem == null) {
                                    notifyIgnoredRisk();
                                    break;
                                }
                                showRiskDialog(nextItem);
                                break;

                            // Each protected app now in front is killed and the scan ends with a
                            // risk notification. If the mAthenaDialog enable dialog went up,
                            // finishScan skips stopSelf and that dialog's dismissal stops the
                            // service instead.
                            case EXIT_APP:
                                ApplicationInfo mAthena =
                                        AppChecks.getAppInfo(mContext, "com.oplus.athena");
                                if (AppChecks.isAppDisabled(mAthena)) {
                                    mAthenaDialog =
                                            AppChecks.createEnableDialog(
                                                    mContext,
                                                    mAthena,
                                                    mContext.getString(R.string.app_name),
                                                    false);
                                    mAthenaDialog.setOnDismissListener(
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    onExitDismissed(dialog);
                                                }
                                            });
                                    if (!mAthenaDialog.isShowing()) {
                                        mAthenaDialog.show();
                                    }
                                }
                                mExitedProtectedApp = true;
                                mIsShowingDialog = false;
                                mShowingDialog = null;
                                // The list comes from a fresh front-app query, not from
                                // mFrontAppInfos, so only apps still in front are killed.
                                for (OplusAppInfo info : getProtectedAppInfos()) {
                                    AppLogger.debug(
                                            "showRiskDialog, EXIT_APP, currentFrontApp="
                                                    + AppChecks.formatPackage(info.appInfo.packageName));
                                    AppChecks.killApp(
                                            mContext,
                                            info.appInfo,
                                            "confirm_exit_protected_app");
                                }
                                StatsReporter.report(mContext,
                                        "event_scan_risk",
                                        StatsData.riskAction(
                                                item.getType(),
                                                ScanEntryState.get(),
                                                1));
                                finishScan(true);
                                break;

                            // Trust logs the wlan-trust stats event instead of a scan-risk event,
                            // then continues like a completed fix.
                            case TRUST:
                                mIsShowingDialog = false;
                                mShowingDialog = null;
                                StatsReporter.report(mContext,
                                        "event_wlan_trust",
                                        StatsData.wlanTrust(1, 0));
                                if (nextItem == null) {
                                    if (mIgnoreRisk) {
                                        notifyIgnoredRisk();
                                        break;
                                    }
                                    notifyNoRisk();
                                    break;
                                }
                                showRiskDialog(nextItem);
                                break;
                        }
                    }

                    // Both dismissal paths end the service and with it the scan session.
                    private void onFixDismissed(DialogInterface dialog) {
                        stopSelf();
                    }

                    private void onExitDismissed(DialogInterface dialog) {
                        stopSelf();
                    }
                });
        // Only one RiskDialog may be on screen, so the previous one is closed before the new one
        // is shown.
        if (mShowingDialog != null) {
            mShowingDialog.dismiss();
            mShowingDialog = null;
            AppLogger.debug("dismiss last dialog");
        }
        wrapper.show();
        mIsShowingDialog = true;
        mShowingDialog = wrapper;
        item.onDialogShown();
        // For untrustable items, the negative button becomes an ignore action when the protected
        // app is in PAYMENT_APP_PACKAGES or the item asks for it. An existing negative operation
        // that refuses override is kept, but the ignore label is applied either way.
        if (!item.isTrustable()) {
            if (AppChecks.contains(PAYMENT_APP_PACKAGES, mAppPackage)
                    || item.needsIgnoreButton()) {
                AppLogger.debug(
                        "replace negative button, riskItem="
                                + item
                                + ", mAppPackage="
                                + AppChecks.formatPackage(mAppPackage));
                RiskDialog.Operation oldOperation = wrapper.getNegativeOperation();
                RiskDialog.Operation riskOperation = oldOperation;
                if (oldOperation == null || oldOperation.canOverride()) {
                    riskOperation =
                            new RiskDialog.Operation(RiskDialog.Action.IGNORE_RISK) {
                                @Override
                                public void run() {
                                    // Stores nothing unless never-show is ticked. With the tick, a
                                    // DefaultSmsRiskItem is remembered in prefs so that message
                                    // 103 drops that item from later results.
                                    AppLogger.debug("RiskDialogRunnable IGNORE_RISK");
                                    if (mShowingDialog != null) {
                                        if (!mShowingDialog.isNeverShowChecked()) {
                                            return;
                                        }
                                        if (item instanceof DefaultSmsRiskItem) {
                                            PrefsHelper.putBoolean(
                                                    mContext,
                                                    "never_show_default_sms_risk",
                                                    true);
                                        }
                                    }
                                }
                            };
                } else {
                    AppLogger.debug("can't override oldOperation=" + oldOperation);
                }
                String text = mContext.getString(R.string.risk_dialog_negative_button_ignore);
                wrapper.setNegativeButton(riskOperation, text);
            }
        }
        AppLogger.debug("showRiskDialog, wrapper=" + wrapper);
    }

    /**
     * Dialog path for rooted devices. It builds a SystemRootRiskItem by hand, and every action,
     * including one outside the three cases, ends the service through stopSelf.
     */
    private void showSystemRootDialog() {
        final RiskItem item = new SystemRootRiskItem(mContext, null);
        final RiskItemInfo itemInfo = new SystemRootRiskItem.SystemRootInfo(mContext, item, false, null);
        item.setInfo(itemInfo);
        final RiskDialog wrapper = item.createDialog();
        wrapper.addListener(
                new RiskDialog.Listener() {

                    @Override
                    public void onAction(RiskDialog.Action action) {
                        switch (action) {
                            case FIX_RISK:
                                mIsShowingDialog = false;
                                mShowingDialog = null;
                                // FIX clears the showing state and then runs the info's fix
                                // operation with a null argument.
                                itemInfo.getFixOperation().execute(null);
                                break;

                            case IGNORE_RISK:
                                mIsShowingDialog = false;
                                mShowingDialog = null;
                                break;

                            case EXIT_APP:
                                mExitedProtectedApp = true;
                                mIsShowingDialog = false;
                                mShowingDialog = null;
                                for (OplusAppInfo info : getProtectedAppInfos()) {
                                    AppLogger.debug(
                                            "showSystemRootDialog, EXIT_APP, currentFrontApp="
                                                    + AppChecks.formatPackage(info.appInfo.packageName));
                                    AppChecks.killApp(
                                            mContext,
                                            info.appInfo,
                                            "confirm_exit_protected_app");
                                }
                                break;

                        }
                        stopSelf();
                    }
                }
        );
        wrapper.show();
        mIsShowingDialog = true;
        mShowingDialog = wrapper;
        if (AppChecks.contains(PAYMENT_APP_PACKAGES, mAppPackage)) {
            AppLogger.debug(
                    "system root, replace negative button, mAppPackage="
                            + AppChecks.formatPackage(mAppPackage));
            // The anonymous subclass adds nothing of its own, so the ignore button runs
            // Operation's base behaviour for IGNORE_RISK.
            RiskDialog.Operation operation =
                    new RiskDialog.Operation(RiskDialog.Action.IGNORE_RISK) {
                    };
            String text = mContext.getString(R.string.risk_dialog_negative_button_ignore);
            wrapper.setNegativeButton(operation, text);
        }
    }

    /**
     * NEW_TASK is required because a Service has no activity task of its own to launch into.
     */
    private void startPermissionActivity() {
        Intent intent = new Intent(this, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void unregisterAppChangeListener() {
        if(mAppSwitchManager != null) {
            mAppSwitchManager.unregister(mAppSwitchListener);
        }
    }

    /**
     * Matches the early return in onCreate: when the switch exists and the feature is off, nothing
     * is unregistered. Any exception from unregistering is logged and not propagated.
     */
    private void unregisterReceivers() {
        if (AppState.hasEnableSwitch()) {
            boolean isSecure = PrefsHelper.isSecurePayEnabled(mContext);
            if (!isSecure) {
                AppLogger.debug("unregisterReceiver, SecurePay is disabled!");
                return;
            }
        }
        try {
            mContext.unregisterReceiver(mStatusBarReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFixedRiskReceiver);
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        }
    }

    /**
     * Failures are only logged, so teardown continues even if the split-screen manager is
     * unavailable.
     */
    private void unregisterSplitScreenObserver() {
        try {
            boolean success = com.oplus.splitscreen.OplusSplitScreenManager.getInstance().unregisterSplitScreenObserver(mSplitScreenObserver);
            AppLogger.debug("unregisterSplitScreenObserver: " + success);
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        }
    }

    private void unregisterZoomWindowObserver() {
        try {
            boolean success = OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(mZoomWindowObserver);
            AppLogger.debug("unregisterZoomWindowObserver: " + success);
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        }
    }

    /**
     * Handles in-app local broadcasts. Resume and activity-finish are handled at any time;
     * found-risk and fixed-risk events only once the scan task has finished.
     */
    private BroadcastReceiver mFixedRiskReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mScanTaskManager.isPaused()) {
                        if ("action.task.resume".equals(intent.getAction())) {
                            AppLogger.debug("onReceive, ACTION_TASK_RESUME");
                            mScanTaskManager.resume();
                        }
                    }
                    if ("action.task.activity.finish".equals(intent.getAction())) {
                        AppLogger.debug("onReceive, ACTION_TASK_ACTIVITY_FINISH");
                        mIsActivityStarting = false;
                    }
                    // Risk events that arrive before the task finishes are dropped, because
                    // message 103 reads the full result list later.
                    if (!mScanTaskManager.isFinished()) {
                        return;
                    }

                    if ("local.intent.action.FOUND_RISK".equals(intent.getAction())) {
                        if (mStatusBarInteractor != null) {
                            mStatusBarInteractor.updateState(1001, null);
                            AppLogger.debug("onReceive, LOCAL_ACTION_FOUND_RISK");
                        }
                    } else if ("local.intent.action.FIXED_RISK".equals(intent.getAction())) {
                        // Fixed risk: if the dialog on screen belongs to the named item, it is
                        // closed and the chain moves on. Otherwise state 1002 is pushed only when
                        // every item is now safe or trusted. For example, with A fixed but B still
                        // unsafe and no matching dialog, isSafe ends false and nothing changes.
                        if (mRiskItems == null || mRiskItems.isEmpty()) {
                            AppLogger.debug("LOCAL_ACTION_FIXED_RISK, mRiskItems is empty");
                            return;
                        }
                        boolean isSafe = true;
                        String fixedItemName = intent.getStringExtra("item_name");
                        RiskItem showingDialogItem = null;
                        for (RiskItem item : mRiskItems) {
                            AppLogger.debug(
                                    "item="
                                            + item
                                            + " safe="
                                            + item.isSafe()
                                            + ", hasTrusted="
                                            + item.hasTrusted()
                                            + ", item.getName()="
                                            + item.getName());
                            if (!item.isSafe() && !item.hasTrusted()) isSafe = false;
                            // Matches on both dialog identity and item name, so a broadcast for a
                            // different item cannot close the dialog on screen.
                            if (mShowingDialog != null
                                    && item.getDialog() == mShowingDialog
                                    && TextUtils.equals(item.getName(), fixedItemName)) {
                                showingDialogItem = item;
                            }
                        }
                        if (showingDialogItem != null) {
                            AppLogger.debug("showingDialogItem=" + showingDialogItem);
                            mShowingDialog.dismiss();
                            mShowingDialog = null;
                            mIsShowingDialog = false;
                            RiskItem nextItem = findNextRiskItem(showingDialogItem);
                            if (nextItem == null) {
                                if (mIgnoreRisk) {
                                    notifyIgnoredRisk();
                                    return;
                                } else {
                                    notifyNoRisk();
                                    return;
                                }
                            }
                            showRiskDialog(nextItem);
                        } else {
                            AppLogger.debug("onReceive, isAllSafe=" + isSafe);
                            if (!isSafe) {
                                return;
                            }
                            if (mStatusBarInteractor != null) {
                                mStatusBarInteractor.updateState(1002, null);
                            }
                        }
                    }
                }
            };

    /**
     * The status bar asks for a rescan. A visible RiskDialog is closed only while overlays are
     * still allowed, then the task is rebuilt through restartScan.
     */
    private BroadcastReceiver mStatusBarReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        LogUtil.warn("SecurityScanService", "StatusBarReceiver, intent is null");
                        return;
                    }
                    LogUtil.info("SecurityScanService", "StatusBarReceiver, action = " + intent.getAction());
                    if ("com.oplus.systemui.notify.secure.payment".equals(intent.getAction())) {
                        LogUtil.info("StatusBarReceiver", "status bar notify, rescan");
                        if (mShowingDialog != null && canDrawOverlays(context)) {
                            mShowingDialog.dismiss();
                            mShowingDialog = null;
                            mIsShowingDialog = false;
                        }
                        restartScan();
                    }
                }
            };

    /**
     * Main handler for a scan request, called directly or through message 104. It ignores
     * unprotected packages, answers duplicates for the package already being scanned, and
     * otherwise adopts the new package. It then starts or restarts the scan, or on first use only
     * creates the interactor and registers this service as its listener without starting a scan.
     */
    private void handleBootRiskCheck(Intent intent) {
        if (intent == null) {
            AppLogger.error("bootRiskCheck, intent is null");
            return;
        }
        String appPackage = IntentUtils.getStringExtra(intent, "extra_key_app_pkg");
        String prevPackage = IntentUtils.getStringExtra(intent, "extra_key_pre_pkg");
        boolean exit = IntentUtils.getBooleanExtra(intent, "extra_key_exit", false);
        AppLogger.debug(
                "bootRiskCheck, appPackage="
                        + AppChecks.formatPackage(appPackage)
                        + ", mAppPackage="
                        + AppChecks.formatPackage(mAppPackage)
                        + ", exit="
                        + exit
                        + ", prevPackage=" + AppChecks.formatPackage(prevPackage));
        // isProtectedApp also updates the stored lists, so even a rejected package leaves its
        // timestamps saved.
        if (!isProtectedApp(appPackage)) {
            AppLogger.debug("unprotected app: " + AppChecks.formatPackage(appPackage));
            return;
        }
        // A request from the secondary-home screen with no protected app detected in front gives a
        // count of 1, so it is not stopped below.
        int count = countProtectedFrontApps();
        if ("com.oplus.secondaryhome".equals(prevPackage)) {
            mIsExternalScreenPaymentCard = true;
            count += 1;
        }
        LogUtil.debug("bootRiskCheck, mIsExternalScreenPaymentCard=" + mIsExternalScreenPaymentCard);
        // stopScan does not return from this method, so the steps below still run after a count of
        // 0.
        if (count == 0) {
            stopScan(true);
        }
        if (!TextUtils.isEmpty(appPackage)) {
            StatsReporter.report(mContext,
                    "event_id_trigger_protect_app", StatsData.triggerApp(appPackage));
        }
        // Same package counts as a duplicate unless the device is in split screen or a zoom window
        // with exactly two protected front apps. Same package without split screen is a duplicate;
        // same package in split screen with a count of 2 falls through and is rescanned below.
        if ((!mIsInSplitScreenMode && !mIsInZoomWindow
                || count != 2)
                && TextUtils.equals(mAppPackage, appPackage)) { // duplicate
            // A duplicate exit request stops the scan. Otherwise the caller gets the current
            // verdict, which is positive only when no dialog is up and no risk was ignored.
            if (exit) {
                stopScan(true);
            } else {
                sendDetectionRiskResult(!mIsShowingDialog && !mIgnoreRisk);
                AppLogger.debug(
                        "duplicate bootRiskCheck "
                                + " appPackage="
                                + AppChecks.formatPackage(appPackage)
                                + ", mIsShowingDialog="
                                + mIsShowingDialog
                                + ", mIgnoreRisk="
                                + mIgnoreRisk);
            }
            return;
        }

        if (!TextUtils.isEmpty(appPackage)) {
            // While a dialog is up the new package is not adopted, and the caller gets a negative
            // result.
            if (!mIsShowingDialog) {
                mAppPackage = appPackage;
                sCurrentAppPackage = appPackage;
                synchronized (mLock) {
                    mFrontAppInfos.clear();
                    mFrontAppInfos.addAll(AppChecks.getFrontAppInfos());
                }
                // An entry state other than -1 or 2 counts as -1 when ScanTimer is not running, so
                // ScanTimeController is pointed at the new package. Entry 0 with the timer running
                // stays 0 and skips that update.
                int entrance = ScanEntryState.get();
                if (entrance != -1 && entrance != 2 && !ScanTimer.isRunning()) {
                    entrance = -1;
                }
                ScanEntryState.set(2);
                // Rooted devices show only the root dialog when overlays are allowed. Without
                // overlay permission they mark the risk ignored and continue on the normal path.
                if (mIsLegacyDevice) {
                    if (canDrawOverlays(mContext)) {
                        showSystemRootDialog();
                        setSecureItem(mContext, "secure_pay", 1);
                        return;
                    }
                    mIgnoreRisk = true;
                }
                if (entrance == -1 || entrance == 2) {
                    AppLogger.debug("ScanTimeController.setAppPackageName, lastEntry=" + entrance);
                    ScanTimeController.setAppPackageName(appPackage);
                }
                if (mStatusBarInteractor == null) {
                    mStatusBarInteractor = new StatusBarInteractor(this);
                    mStatusBarInteractor.addListener(this);
                } else {
                    AppLogger.debug("mStatusBarInteractor != null");
                    // Uses the same split-screen test as the duplicate check above, so a
                    // same-package request that got past it rebuilds the task instead of
                    // restarting the old one.
                    if ((!mIsInZoomWindow && !mIsInSplitScreenMode)
                            || count != 2) {
                        startScan();
                    } else {
                        AppLogger.debug("need rescan");
                        restartScan();
                    }
                }
            } else {
                sendDetectionRiskResult(false);
                AppLogger.debug("onStartCommand, mIsShowingDialog = true");
            }
        }
    }

    /**
     * Reads two preferences. A stored kill_time of zero or less turns background killing off. A
     * stored not_kill_apps list replaces the default, with DEFAULT_NOT_KILL_APPS moved to its end
     * so each appears once: stored [x, d1] with defaults d1, d2 becomes [x, d1, d2].
     */
    private void initKillBackgroundConfig() {
        mKillBackgroundApp = true;
        mNotKillAppList = DEFAULT_PROTECTED_APPS;
        Context context = this;
        boolean hasUpdated = PrefsHelper.contains(context, "kill_time");
        if (hasUpdated) {
            mKillBackgroundApp = PrefsHelper.getNumber(context, "kill_time") > 0;
        }
        AppLogger.debug(
                "hasUpdated="
                        + hasUpdated
                        + ", mKillBackgroundApp="
                        + mKillBackgroundApp);
        // parseList's result is edited in place, so it must be a mutable list.
        hasUpdated = PrefsHelper.contains(context, "not_kill_apps");
        if (hasUpdated) {
            mNotKillAppList = AppChecks.parseList(PrefsHelper.getString(context, "not_kill_apps"));
            if (mNotKillAppList == null) {
                mNotKillAppList = DEFAULT_NOT_KILL_APPS;
            } else {
                ArrayList defaultNotKillApps = new ArrayList(DEFAULT_NOT_KILL_APPS);
                mNotKillAppList.removeAll(defaultNotKillApps);
                mNotKillAppList.addAll(defaultNotKillApps);
            }
        }
        AppLogger.debug(
                "hasUpdated="
                        + hasUpdated
                        + ", mNotKillAppList size="
                        + mNotKillAppList.size());
    }

    /**
     * Closes only the two enable-app dialogs. Callers handle mShowingDialog themselves.
     */
    private void dismissDialogs() {
        if (mAthenaDialog != null && mAthenaDialog.isShowing()) {
            mAthenaDialog.dismiss();
        }

        if (mPhoneManagerDialog != null && mPhoneManagerDialog.isShowing()) {
            mPhoneManagerDialog.dismiss();
        }
    }

    /**
     * Pushes the final state 1005 and detaches this listener. The reference is set to null even if
     * either call throws, so later updates become no-ops.
     */
    private synchronized void dismissStatusBar() {
        if (mStatusBarInteractor != null) {
            try {
                mStatusBarInteractor.updateState(1005, null);
                mStatusBarInteractor.removeListener(this);
            } catch (Exception e) {
                AppLogger.debug("dismissStatusBar exception:" + e.getMessage());
            }
            mStatusBarInteractor = null;
        }
    }

    /**
     * Returns the first front app's package by default, but mAppPackage wins if it appears
     * anywhere in the snapshot. Front [p, q] with mAppPackage q gives q; an empty snapshot, or a
     * null first appInfo with no match, gives "".
     */
    private String getCurrentFrontApp() {
        String currentFrontApp = "";
        synchronized (mLock) {
            if (!mFrontAppInfos.isEmpty()) {
                if (mFrontAppInfos.get(0).appInfo != null) {
                    currentFrontApp = mFrontAppInfos.get(0).appInfo.packageName;
                }
                for (OplusAppInfo info : mFrontAppInfos) {
                    if (info.appInfo != null
                            && TextUtils.equals(info.appInfo.packageName, mAppPackage)) {
                        currentFrontApp = mAppPackage;
                    }
                }
            }
        }
        return currentFrontApp;
    }

    /**
     * Returns the first item after riskItem that is neither safe nor trusted, recursing past the
     * others. It returns null when riskItem is absent or last, or is followed only by skipped
     * items. From A in [A, B(trusted), C] it returns C.
     */
    private RiskItem findNextRiskItem(RiskItem riskItem) {
        if (mRiskItems == null) {
            return null;
        }
        int index = mRiskItems.indexOf(riskItem);
        if (index == -1) {
            return null;
        }
        if (index != mRiskItems.size() - 1) {
            RiskItem nextRiskItem = mRiskItems.get(index + 1);
            return (nextRiskItem.isSafe() || nextRiskItem.hasTrusted())
                    ? findNextRiskItem(nextRiskItem) : nextRiskItem;
        }
        return null;
    }

    /**
     * Calls isProtectedApp for each front package, so each count also updates the stored protected
     * list and timestamps.
     */
    private int countProtectedFrontApps() {
        int count = 0;
        List<String> currentFrontApps = AppChecks.getFrontPackages();
        for (String packageName : currentFrontApps) {
            if (isProtectedApp(packageName)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Queries the front apps again instead of using mFrontAppInfos, so the result reflects the
     * moment of the call.
     */
    private List<OplusAppInfo> getProtectedAppInfos() {
        List<OplusAppInfo> infos = new ArrayList<>();
        for (OplusAppInfo info : AppChecks.getFrontAppInfos()) {
            if (isProtectedApp(info.appInfo.packageName)) {
                infos.add(info);
            }
        }
        return infos;
    }

    public static String getCurrentAppPackage() {
        return sCurrentAppPackage;
    }

    /**
     * Closes every dialog, cancels the task, removes the status bar and stops the service. A risk
     * notification is posted only if the task had finished, risks had been ignored and notifyRisk
     * is true; mIgnoreRisk is reset whenever the first two hold.
     */
    private void stopScan(boolean notifyRisk) {
        dismissDialogs();
        if (mShowingDialog != null) {
            mShowingDialog.dismiss();
            mShowingDialog = null;
        }
        // On rooted devices the task and status-bar steps are skipped and the service simply
        // stops.
        if (mIsLegacyDevice) {
            stopSelf();
            return;
        }
        mScanTaskManager.cancel();
        dismissStatusBar();
        if (mScanTaskManager.isFinished() && mIgnoreRisk) {
            mIgnoreRisk = false;
            if (notifyRisk) {
                postRiskNotification();
            }
        }
        stopSelf();
    }

    private boolean isWeChatInFront() {
        List<String> currentFrontApps = AppChecks.getFrontPackages();
        for (String packageName : currentFrontApps) {
            if (isProtectedApp(packageName)) {
                if (TextUtils.equals(packageName, "com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Covers only the enable-app dialogs; finishScan uses it to leave stopSelf to their dismissal.
     */
    private boolean isDialogShowing() {
        return mAthenaDialog != null && mAthenaDialog.isShowing()
                || mPhoneManagerDialog != null && mPhoneManagerDialog.isShowing();
    }

    /**
     * Decides protection from two stored lists, list 0 of all candidate packages and list 1 of
     * protected ones, and keeps list 1 in step as a side effect. A package in both stays
     * protected. A package dropped from list 0 is removed from list 1 and reported unprotected.
     * Every path that reaches the end saves the current update time as both the update and the
     * check time.
     */
    private boolean isProtectedApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Context context = mContext;
        List<String> allAppPackages =
                AppListStore.getList(context, 0);
        if (allAppPackages.isEmpty()) {
            LogUtil.error("all app list empty");
            return false;
        }
        // One-time normalization of list 0, marked by boot_update. The cast requires getList to
        // return an ArrayList.
        if (!PrefsHelper.getBoolean(context, "boot_update")) {
            LogUtil.debug("boot not update, just update");
            ArrayList<String> allAppList = (ArrayList<String>) allAppPackages;
            AppStateStore.normalizeList(allAppList);
            AppStateStore.saveAppList(context, allAppList);
            PrefsHelper.putBoolean(context, "boot_update", true);
        }
        List<String> protectedApps =
                AppListStore.getList(context, 1);
        boolean currInList = AppChecks.contains(allAppPackages, packageName);
        boolean prevInList = AppChecks.contains(protectedApps, packageName);
        long currUpdateTime = AppChecks.getUpdateTime(context, packageName);
        long prevOldestStamp = AppChecks.getOldestStamp(context, packageName);
        long prevRecentStamp = AppChecks.getRecentStamp(context, packageName);

        // Only the add branch keeps this true. A listed package with a saved record and an
        // unchanged update time goes to the last branch and returns its prevInList value, false.
        boolean isProtected = true;
        // a newly listed app joins the protected list unless its stored update time is unchanged
        if (currInList && !prevInList
                && (!AppStateStore.hasRecord(context, packageName)
                || currUpdateTime != AppStateStore.getSavedUpdateTime(context, packageName)
                && (currUpdateTime == prevOldestStamp
                || prevRecentStamp == AppStateStore.getSavedRecentStamp(context, packageName)))) {
            protectedApps.add(packageName);
            AppListStore.saveList(context, protectedApps, 1);
        } else if (!currInList) {
            if (prevInList) {
                protectedApps.remove(packageName);
                AppListStore.saveList(context, protectedApps, 1);
            }
            AppStateStore.refreshList(allAppPackages);
            isProtected = false;
        } else {
            isProtected = prevInList;
        }
        AppStateStore.saveUpdateTime(context, packageName, currUpdateTime);
        AppStateStore.saveCheckTime(context, packageName, currUpdateTime);
        return isProtected;
    }

    /**
     * Builds the app lists through AppListInitializer; startInitTask runs it on a ThreadUtil
     * worker from onCreate.
     */
    private Object runInitTask() {
        new AppListInitializer(mContext, null).init();
        return true;
    }

    public void startInitTask() {
        ThreadUtil.execute(this::runInitTask);
    }

    /**
     * Ends a session without cancelling the task: the status bar is removed, a risk notification
     * is posted on request, and stopSelf runs unless an enable dialog is still up.
     */
    private void finishScan(boolean notifyRisk) {
        dismissStatusBar();
        if (notifyRisk) {
            postRiskNotification();
        }
        if (isDialogShowing()) {
            return;
        }
        stopSelf();
    }

    /**
     * Both notify helpers do nothing once the status bar has been dismissed.
     */
    private void notifyNoRisk() {
        if (mStatusBarInteractor != null) {
            mStatusBarInteractor.updateState(1002, null);
        }
    }

    private void notifyIgnoredRisk() {
        if (mStatusBarInteractor != null) {
            mStatusBarInteractor.updateState(1003, null);
        }
    }

    /**
     * Registration is retried every 500 ms through message 201 until it succeeds or three attempts
     * have been used.
     */
    private void registerAppChangeListener() {
        if (mAppSwitchManager == null) {
            AppLogger.debug("registerAppChangeReceiver failed. mAppSwitchManger is empty");
            return;
        }
        if (mRetryTime++ >= 3) {
            AppLogger.debug("registerAppChangeReceiver failed. mRetryTime = " + mRetryTime);
            return;
        }
        if (!mAppSwitchManager.register(mAppSwitchListener)) {
            mHandler.sendEmptyMessageDelayed(201, 500);
        }
    }

    /**
     * The local receiver handles in-app task and risk events. The status-bar receiver listens for
     * a system-wide action.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("local.intent.action.FOUND_RISK");
        filter.addAction("local.intent.action.FIXED_RISK");
        filter.addAction("action.task.resume");
        filter.addAction("action.task.activity.finish");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mFixedRiskReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        // A single action: the status bar's request to scan again.
        filter1.addAction("com.oplus.systemui.notify.secure.payment");
        // Only system components, which hold this permission, can send it.
        mContext.registerReceiver(mStatusBarReceiver, filter1, "oplus.permission.OPLUS_COMPONENT_SAFE", null);
    }

    private void registerSplitScreenObserver2() {
        try {
            boolean success = com.oplus.splitscreen.OplusSplitScreenManager.getInstance().registerSplitScreenObserver(mSplitScreenObserver);
            AppLogger.debug("registerSplitScreenObserver: " + success);
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        }
    }

    private void registerZoomWindowObserver2() {
        try {
            boolean success = OplusZoomWindowManager.getInstance().registerZoomWindowObserver(mZoomWindowObserver);
            AppLogger.debug("registerZoomWindowObserver: " + success);
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        }
    }

    /**
     * Throws away the current task and builds a new ScanTaskManager. The listener must be added to
     * each new manager, or message 103 would never arrive, and mRiskScanner must be taken from it
     * so the results are the new task's.
     */
    private void restartScan() {
        mScanTaskManager.cancel();
        mScanTaskManager.release();
        mScanTaskManager = new ScanTaskManager(mContext, 2);
        mRiskScanner = mScanTaskManager.getRiskScanner();
        mScanTaskManager.addListener(mScanTaskListener);
        startScan();
    }

    /**
     * Turns task callbacks into handler messages so all UI work runs on the main looper.
     */
    private ScanTaskListener mScanTaskListener =
            new ScanTaskListener() {

                @Override
                public void onTaskPaused() {
                    AppLogger.debug("onTaskPaused");
                    mHandler.sendEmptyMessage(100 + 5);
                }

                @Override
                public void onTaskFinished(boolean toInterrupt, boolean toShowDialog) {
                    AppLogger.debug("onTaskFinished");
                    // Finish reaches message 103 after a 1 s delay, and the front-app check is
                    // done there.
                    mHandler.sendEmptyMessageDelayed(103, 1000);
                }

                // The timer is restarted on resume, after a pause for PermissionActivity.
                @Override
                public void onTaskResumed() {
                    AppLogger.debug("onTaskResumed");
                    ScanTimer.start();
                }

                @Override
                public void onItemScanBegin(RiskItem item, int num) {
                    AppLogger.debug("onItemScanBegin");
                    mHandler.obtainMessage(101).sendToTarget();
                }

                @Override
                public void onItemScanDone(RiskItem item) {
                    AppLogger.debug("onItemScanDone");
                    mHandler.obtainMessage(102, item).sendToTarget();
                }

                @Override
                public void onTaskStart() {
                    AppLogger.debug("onTaskStart");
                    mHandler.sendEmptyMessage(100);
                }

            };

    /**
     * Broadcasts 1004 when the result is OK and 1001 otherwise, the same two codes that message
     * 103 pushes to the status bar.
     */
    private void sendDetectionRiskResult(boolean isResultOK) {
        LogUtil.info("SecurityScanService", "sendDetectionRisk, isSafe = " + isResultOK);
        int result = isResultOK ? 1004 : 1001;
        Intent intent = new Intent("oplus.securepay.action.DETECTION_RISK_RESULT");
        intent.putExtra("detection_result", result);
        sendBroadcast(intent);
    }

    /**
     * removeMessages first, so a burst of app switches collapses into one immediate recheck and
     * the pending 30 s timer is cancelled.
     */
    private void scheduleStatusBarUpdate() {
        mHandler.removeMessages(200);
        mHandler.sendEmptyMessage(200);
    }

    /**
     * Records the verdict as 1 for safe and 0 otherwise, tagged with the package being scanned.
     */
    private void saveScanResult(boolean safe) {
        StatsReporter.report(mContext,
                "event_scan_result", StatsData.scanResult(mAppPackage, safe ? 1 : 0));
    }

    /**
     * Calls the provider's setSecureItem method with the type and count. A missing resolver or
     * provider is skipped quietly and exceptions are logged.
     */
    private void setSecureItem(Context context, String type, int count) {
        ContentProviderClient client = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return;
            }
            // An unstable client is used, and the finally block closes it whenever one was
            // acquired.
            client =
                    resolver.acquireUnstableContentProviderClient(
                            "com.color.provider.SafeProvider");
            if (client != null) {
                Bundle extra = new Bundle();
                extra.putString("extra_secure_type", type);
                extra.putInt("extra_add_count", count);
                client.call("setSecureItem", context.getPackageName(), extra);
            }
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Only one recheck is ever pending: arming again replaces the earlier 30 s timer.
     */
    private void scheduleScanTimeout() {
        mHandler.removeMessages(200);
        mHandler.sendEmptyMessageDelayed(200, 30000L);
    }

    /**
     * Called from handleBootRiskCheck and through the status-bar listener. It posts the task-start
     * message itself, starts the timer and task, arms the 30 s recheck and records secure_pay with
     * a count of 1.
     */
    @Override
    public void startScan() {
        mScanTaskListener.onTaskStart();
        ScanTimer.start();
        mScanTaskManager.start();
        scheduleScanTimeout();
        setSecureItem(mContext, "secure_pay", 1);
    }

    /**
     * Below API 23 there is no overlay permission, so it counts as granted.
     */
    protected boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    /**
     * The task manager and its listener are created before any observer is registered, because
     * observer callbacks reach stopScan or restartScan, which use mScanTaskManager. When the
     * feature is disabled, setup stops at stopSelf and leaves everything unset.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (AppState.hasEnableSwitch()) {
            boolean isSecure = PrefsHelper.isSecurePayEnabled(mContext);
            if (!isSecure) {
                stopSelf();
                AppLogger.debug("onCreate SecurePay is disabled!");
                return;
            }
        }
        startInitTask();
        mScanTaskManager = new ScanTaskManager(mContext, 2);
        mRiskScanner = mScanTaskManager.getRiskScanner();
        mScanTaskManager.addListener(mScanTaskListener);
        initKillBackgroundConfig();
        mAppSwitchManager = new AppSwitchManager(this);
        registerAppChangeListener();
        registerSplitScreenObserver2();
        registerZoomWindowObserver2();
        // The assignment inside the condition fixes the rooted state for the whole service
        // lifetime; rooted devices return before registerReceivers.
        if ((mIsLegacyDevice = SystemRootRiskItem.isSystemRooted())) {
            return;
        }
        int mode = getResources().getConfiguration().uiMode;
        registerReceivers();
    }

    /**
     * Resets the entry state and removes the three observers on every path. Rooted devices then
     * return, since onCreate registered no receivers for them.
     */
    @Override
    public void onDestroy() {
        AppLogger.debug("SecurityScanService onDestroy");
        ScanEntryState.set(-1);
        ScanTimeController.setAppPackageName(null);
        unregisterAppChangeListener();
        unregisterSplitScreenObserver();
        unregisterZoomWindowObserver();
        if (mIsLegacyDevice) {
            Log.d("SecurePay", "r return");
            return;
        }
        sCurrentAppPackage = "";
        mAppPackage = "";
        // Drops every pending message, including retries, deferred requests and the 30 s recheck,
        // so none runs after teardown.
        mHandler.removeCallbacksAndMessages(null);
        dismissStatusBar();
        unregisterReceivers();
        if (mScanTaskManager != null) {
            mScanTaskManager.cancel();
            mScanTaskManager.release();
        }
    }

    /**
     * Every path returns START_NOT_STICKY, so the system does not recreate the service with a null
     * intent after killing it. The app-platform package must be present and enabled, and a
     * disabled one gets an enable dialog instead of a scan. Two scan actions are accepted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            AppLogger.error("onStartCommand, intent = null");
            return Service.START_NOT_STICKY;
        }
        if (AppState.hasEnableSwitch()) {
            boolean isSecure = PrefsHelper.isSecurePayEnabled(mContext);
            if (!isSecure) {
                AppLogger.debug("onStartCommand,SecurePay is disabled!");
                return Service.START_NOT_STICKY;
            }
        }
        try {
            ApplicationInfo appplatform = AppChecks.getAppInfo(this, "com.oplus.appplatform");
            if (appplatform == null) {
                AppLogger.error("get application info is fail ! application info is null .");
                return Service.START_NOT_STICKY;
            }
            if (AppChecks.isAppDisabled(appplatform)) {
                AppChecks.showEnableDialog(this, appplatform, getString(R.string.app_name));
                return Service.START_NOT_STICKY;
            }
            // Both action strings lead to the same handling.
            if ("oppo.intent.action.SECURE_PAY_SCAN_RISK".equals(intent.getAction())
                    || "oplus.intent.action.SECURE_PAY_SCAN_RISK".equals(intent.getAction())) {
                String prevPackage = "";
                // Reading an extra can throw on a malformed bundle; prevPackage then stays empty.
                try {
                    prevPackage =
                            intent.getStringExtra("extra_key_pre_pkg");
                } catch (Exception e) {
                    AppLogger.error(e.getMessage());
                }
                // When the previous package is not ready yet, the request is deferred once by 500
                // ms through message 104, which calls handleBootRiskCheck without checking again.
                if (!AppChecks.isPackageReady(mContext, prevPackage)) {
                    AppLogger.debug("delay bootRiskCheck");
                    Message msg =
                            mHandler.obtainMessage(100 + 4);
                    msg.obj = intent;
                    mHandler.sendMessageDelayed(msg, 500);
                } else {
                    handleBootRiskCheck(intent);
                }
            }
        } catch (Exception e1) {
            AppLogger.error("SecurePayService exception: " + e1.getMessage());
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Start-only service: binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
