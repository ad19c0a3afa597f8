/*
 * Shows a scan's unsafe security items one at a time as risk dialogs, and turns each user choice
 * into follow-up actions, event reports and notifications. setSecurityList fills
 * notShownYetRiskList from the scan list. showNextRiskDialog then removes the head of that queue
 * and shows either a standard wrapper dialog or a second-home overlay dialog. The listeners on
 * those dialogs call showNextRiskDialog again, so the queue drains one choice at a time; when it
 * is empty, setActive reports whether any risks were put aside in pendingRiskList. Without overlay
 * permission, no dialog is shown and the risks are posted as notifications instead. A local
 * broadcast receiver resumes the queue when a risk is reported fixed; it is registered when a
 * non-empty list arrives and removed on every visibility change. The base class's startManager and
 * stopManager are called when the flow hands off or ends.
 */
package app.nordevia;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.app.OplusAppInfo;
import com.oplus.securepay.category.app.MaliciousAppItem;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondHomeDetectRootLayout;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;
import com.oplus.securepay.util.AppConfigUtils;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.PhoneManagerMetaDataUtil;
import com.oplus.securepay.util.SecurePayIntents;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SharedPreferencesUtil;

import app.checklist.AppListStorage;
import app.security.SecurityItem;
import app.scan.DefaultSmsScanItem;
import app.securepay.main.AppStatus;
import app.securepay.main.DrawableIds;
import app.securepay.main.PluralIds;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;
import app.securepay.system.SystemRootItem;
import app.zalbetro.ZalbeTroItem;
import accessibility.risk.AccessibilitySecureItem;
import accessibility.risk.ForwardingSecureItem;
import fraud.FraudRiskItem;
import app.fold.FoldSettingsHelper;

import display.StateListener;

import event.EventParams;
import event.EventReporter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RiskDialogPresenter extends FluidCardBase {

    public static final Companion companion;
    /**
     * Fixed set of package names. isPayAppPackage matches the current app package against it
     * exactly, and a match is one of the conditions that replace a dialog's ignore button.
     */
    private static final List<String> payAppPackages;

    /**
     * Force-enable dialog created by showRiskItemDialog. exitPayApp checks whether it is showing
     * so that stopManager is not called while it is on screen, and onVisibilityChanged dismisses
     * it.
     */
    private AlertDialog scanDialog;
    /**
     * Standard dialog now on screen, or null between dialogs. showStandardRiskDialog dismisses a
     * non-null value before showing the next dialog, and RiskStateReceiver does nothing while it
     * is showing.
     */
    private RiskDialogWrapper currentRiskDialog;
    private RiskStateReceiver fixedRiskReceiver;
    /**
     * Force-enable dialog from exitPayApp. exitPayApp assigns it even when creation returns null,
     * so it always reflects the latest exit attempt.
     */
    private AlertDialog exitAppDialog;
    /**
     * Display context and overlay root for second-home dialogs. Both are created lazily on the
     * first second-home dialog and reused afterwards.
     */
    private Context dialogContext;
    private SecondHomeDetectRootLayout secondHomeLayout;

    /**
     * Queue of risks still to show, in scan-list order. showNextRiskDialog removes index 0 for
     * each dialog it shows.
     */
    private final List<SecurityItem> notShownYetRiskList;
    /**
     * Risks the user ignored in a standard dialog, or that could not be shown because overlay
     * permission was missing. While this list is non-empty, the end of the queue sets the card
     * active and becoming visible posts a notification.
     */
    private final List<SecurityItem> pendingRiskList;
    private final List<SecurityItem> ignoredRiskList;
    /**
     * Computed once, from the fold state at construction. A later fold change does not switch the
     * dialog style for this presenter.
     */
    private final boolean useSecondHomeDialog;

    static {
        companion = new Companion(null);
        payAppPackages = CollectionsKt.listOf(new String[]{
                "com.tencent.mm",
                "com.eg.android.AlipayGphone",
                "com.google.android.apps.walletnfcrel"
        });
    }

    public RiskDialogPresenter(Context context, ScanUIManager manager, boolean enabled) {
        super(context, manager, enabled);
        this.notShownYetRiskList = new ArrayList();
        this.pendingRiskList = new ArrayList();
        this.ignoredRiskList = new ArrayList();
        this.useSecondHomeDialog = !FoldSettingsHelper.isFolded();
    }

    /**
     * Overlay permission decides whether setSecurityList shows dialogs at all, and whether the
     * permission notification is posted.
     */
    private final boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Prefers the phone-manager intent when that entry is supported and the intent is non-null,
     * and otherwise falls back to the main activity intent. The result can still be null, which
     * leaves the notification with no tap action.
     */
    private final Intent createNotificationIntent() {
        if (PhoneManagerMetaDataUtil.isSupportStartUpSecurePay(getContext())) {
            Intent intent = SecurePayIntents.createPhoneManagerIntent(getContext(), 3);
            if (intent != null) {
                return intent;
            } else {
                SecurePayLog.warning("ScanUIDialog", "createNotificationIntent, phone manager intent is null or not resolvable, use fallback");
            }
        }
        Intent intent = SecurePayIntents.createFallbackMainActivityIntent(getContext(), 3);
        if (intent == null) {
            SecurePayLog.warning("ScanUIDialog", "createNotificationIntent, fallback intent is null");
        }
        return intent;
    }

    /**
     * A null intent yields null rather than throwing. With request code 0 and FLAG_UPDATE_CURRENT,
     * a later call with an equal intent updates the extras of the existing PendingIntent instead
     * of creating a new one.
     */
    private final PendingIntent createSafePendingIntent(Intent intent) {
        if (intent == null) {
            SecurePayLog.warning("ScanUIDialog", "createSafePendingIntent, intent is null");
            return null;
        }
        return PendingIntent.getActivity(
                getContext(),
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    /**
     * The type argument follows the call sites: 0 when a standard dialog is shown, 1 on fix or
     * trust, and 2 on ignore or exit. Only malicious-app items add the extra "deal" entry, taken
     * from their jump target.
     */
    private final void logRiskEvent(SecurityItem item, int type) {
        Map<String, String> params = EventParams.riskDialog(
                getRiskCategory(item),
                item.getRiskLevel(),
                type
        );
        MaliciousAppItem maliciousItem = null;
        if (item instanceof MaliciousAppItem) {
            maliciousItem = (MaliciousAppItem) item;
        }
        if (maliciousItem != null) {
            params.put("deal", maliciousItem.getJumpTarget());
        }
        EventReporter.report(getContext(), "event_risk_dialog", params);
    }

    /**
     * Order matters here. First, if a fixed system package is disabled, a force-enable dialog is
     * shown. Next, every running protected app is killed and the action is logged. Then a
     * notification is posted for this item plus every risk still queued. Finally, stopManager runs
     * only when neither exitAppDialog nor scanDialog is showing; otherwise the dismiss listener
     * stops the manager later.
     */
    private final void exitPayApp(SecurityItem item) {
        ApplicationInfo info = SecurePayUtils.getApplicationInfo2(getContext(), "com.oplus.athena");
        if (SecurePayUtils.isDisabledSystemApp(info)) {
            String appLabel = getContext().getString(ResourceIds.appName);
            AlertDialog dialog = SecurePayUtils.createForceEnableDialog(getContext(), info, appLabel, false);
            exitAppDialog = dialog;
            if (dialog != null) {
                dialog.setOnDismissListener(dialogInterface ->
                        onAthenaDialogDismiss(RiskDialogPresenter.this, dialogInterface));
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }

        // getRunningPayApps returns only top apps found in both protected lists, so an empty
        // result kills nothing.
        for (OplusAppInfo appInfo : getRunningPayApps()) {
            SecurePayLog.debugTagged("ScanUIDialog",
                    "exitPayApp, EXIT_APP, currentFrontApp=" +
                            SecurePayUtils.maskString(appInfo.appInfo.packageName));
            SecurePayUtils.killApp(getContext(), appInfo.appInfo, "confirm_exit_protected_app");
        }

        logRiskAction(item);

        // For example, if the exited item is A and B and C are still queued, the list is [A, B,
        // C]. Its size of 3 makes showRiskNotification use the plural count title instead of a
        // single item's title.
        List<SecurityItem> risksToShow = new ArrayList<>();
        risksToShow.add(item);
        risksToShow.addAll(notShownYetRiskList);
        showRiskNotification(risksToShow);

        Dialog m = exitAppDialog;
        boolean dialogShowing = false;
        if (m != null && m.isShowing()) {
            dialogShowing = true;
        }
        if (!dialogShowing) {
            Dialog f1 = scanDialog;
            if (!(f1 != null && f1.isShowing())) {
                stopManager();
            }
        }
    }

    /**
     * Stops the manager once the force-enable dialog closes, whichever button closed it.
     */
    private static final void onAthenaDialogDismiss(RiskDialogPresenter presenter, DialogInterface dialogInterface) {
        presenter.stopManager();
    }

    /**
     * Groups category titles into "normal" or "smart" for event parameters; a null or unlisted
     * title gives "". For example, "wlan" gives "normal" and "fraud" gives "smart". logRiskAction
     * uses the same grouping.
     */
    private final String getRiskCategory(SecurityItem item) {
        String category = item.getCategoryTitle();
        if (category == null) {
            return "";
        }
        switch (category) {
            case "app":
            case "verification_code":
            case "wlan":
            case "system":
                return "normal";
            case "privacy":
            case "controlled":
            case "web":
            case "fraud":
                return "smart";
            default:
                return "";
        }
    }

    /**
     * Filters the current top apps through isPackageInAppLists and keeps their order. When no app
     * matches, the result is an empty list.
     */
    private final List<OplusAppInfo> getRunningPayApps() {
        List<OplusAppInfo> payApps = new ArrayList<>();
        List<OplusAppInfo> topApps = SecurePayUtils.getTopAppInfos();
        for (OplusAppInfo appInfo : topApps) {
            String packageName = appInfo.appInfo.packageName;
            if (isPackageInAppLists(packageName)) {
                payApps.add(appInfo);
            }
        }
        return payApps;
    }

    /**
     * The listener detaches itself from the dialog before acting. FIX_RISK hands off to
     * showRiskItemDialog. IGNORE_RISK queues the item in pendingRiskList and advances to the next
     * dialog. EXIT_APP kills apps but does not advance the queue. TRUST reports and advances
     * without adding the item to pendingRiskList.
     */
    private final RiskDialogWrapper.ResultListener createRiskHandleListener(
            RiskDialogWrapper dialog, SecurityItem item) {
        return new RiskDialogWrapper.ResultListener() {
            @Override
            public void onChoice(RiskDialogWrapper.RiskChoice riskHandle) {
                dialog.clearListener(this);
                switch (riskHandle) {
                    case FIX_RISK:
                        showRiskItemDialog(item, dialog);
                        break;
                    case IGNORE_RISK:
                        // Ignored items count toward setActive once the queue empties, and toward
                        // the notification posted when the card becomes visible.
                        pendingRiskList.add(item);
                        SecurePayLog.debugTagged("ScanUIDialog", "IGNORE_RISK add " + 0);
                        // Cleared before advancing, so showStandardRiskDialog does not dismiss a
                        // dialog that has already delivered its choice.
                        currentRiskDialog = null;
                        logRiskAction(item);
                        showNextRiskDialog();
                        logRiskEvent(item, 2);
                        break;
                    case EXIT_APP:
                        exitPayApp(item);
                        logRiskEvent(item, 2);
                        break;
                    case TRUST:
                        currentRiskDialog = null;
                        EventReporter.report(getContext(), "event_wlan_trust", EventParams.wlanTrust(1, 0));
                        showNextRiskDialog();
                        logRiskEvent(item, 1);
                        break;
                }
            }
        };
    }

    private final RiskDialogWrapper.ResultListener createRiskHandleCallback(
            SecurityItem item, SecondaryHomeRiskDialog dialog) {
        return riskHandle -> onSecondHomeRiskHandle(
                RiskDialogPresenter.this, dialog, item, riskHandle);
    }

    /**
     * The second-home counterpart of createRiskHandleListener, with different rules. A null choice
     * is dropped. IGNORE_RISK does not add the item to pendingRiskList. FIX_RISK advances only
     * when the dialog does not report isFixRisk. No logRiskEvent calls are made on this path.
     */
    private static final void onSecondHomeRiskHandle(RiskDialogPresenter presenter,
            SecondaryHomeRiskDialog dialog, SecurityItem riskItem, RiskDialogWrapper.RiskChoice handle) {
        if (handle == null) return;
        switch (handle) {
            case FIX_RISK:
                presenter.currentRiskDialog = null;
                if (!dialog.isFixRisk()) {
                    presenter.showNextRiskDialog();
                }
                break;
            case IGNORE_RISK:
                presenter.currentRiskDialog = null;
                presenter.logRiskAction(riskItem);
                presenter.showNextRiskDialog();
                break;
            case EXIT_APP:
                presenter.currentRiskDialog = null;
                presenter.exitPayApp(riskItem);
                break;
            case TRUST:
                presenter.currentRiskDialog = null;
                EventReporter.report(presenter.getContext(), "event_wlan_trust", EventParams.wlanTrust(1, 0));
                presenter.showNextRiskDialog();
                break;
        }
    }

    /**
     * Exact match of getAppPackName against payAppPackages; a package that is not listed gives
     * false.
     */
    private final boolean isPayAppPackage() {
        return CollectionsKt.contains(payAppPackages, getAppPackName());
    }

    // A package counts only when it is in both app lists.
    private final boolean isPackageInAppLists(String packageName) {
        // A null or empty package name gives false. An empty global list (argument 0) is logged
        // and treated as no match before the scope list (argument 1) is even read. A null filter
        // result counts as no match.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<String> globalList = AppListStorage.getProtectedAppList(getContext(), 0);
        if (globalList.isEmpty()) {
            SecurePayLog.error("all app list empty");
            return false;
        }
        List<String> scopeList = AppListStorage.getProtectedAppList(getContext(), 1);
        Collection inGlobal = AppConfigUtils.filterByPackage(globalList, packageName);
        Collection inScope = AppConfigUtils.filterByPackage(scopeList, packageName);
        boolean inGlobalList = inGlobal != null && !inGlobal.isEmpty();
        boolean inScopeList = inScope != null && !inScope.isEmpty();
        return inGlobalList && inScopeList;
    }

    /**
     * Categories that are null or not listed report nothing. Normal categories send
     * event_scan_risk with a final argument of 1, and smart categories send
     * event_scan_smart_risk_action.
     */
    private final void logRiskAction(SecurityItem item) {
        String category = item.getCategoryTitle();
        if (category == null) return;
        switch (category) {
            case "wlan":
            case "verification_code":
            case "system":
            case "app":
                EventReporter.report(getContext(), "event_scan_risk",
                        EventParams.scanRisk(item.getRiskLevel(), AppStatus.getState(), 1));
                break;
            case "fraud":
            case "web":
            case "privacy":
            case "controlled":
                EventReporter.report(getContext(), "event_scan_smart_risk_action",
                        EventParams.smartRiskAction(item.getRiskLevel(), 0));
                break;
        }
    }

    /**
     * Registers only when no receiver is held, so repeated setSecurityList calls never register
     * twice. LocalBroadcastManager delivers only broadcasts sent inside this app's process.
     */
    private final void registerRiskReceiver() {
        if (fixedRiskReceiver == null) {
            fixedRiskReceiver = new RiskStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("local.intent.action.FIXED_RISK");
            RiskStateReceiver receiver = fixedRiskReceiver;
            if (receiver != null) {
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Clearing the field lets the next non-empty setSecurityList register a new receiver.
     */
    private final void unregisterRiskReceiver() {
        RiskStateReceiver receiver = fixedRiskReceiver;
        if (receiver != null) {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            }
            fixedRiskReceiver = null;
        }
    }

    /**
     * Handles FIX_RISK from a standard dialog. For a malicious-app item: if a fixed system package
     * is missing, it only logs; if that package is disabled, it shows a force-enable dialog whose
     * dismissal stops the manager; otherwise it calls startManager. Accessibility, forwarding,
     * fraud and ZalbeTroItem items call startManager directly. Any other item advances the queue
     * unless the dialog reports trusted. Every path ends by sending event_scan_risk with 0 and
     * logRiskEvent with 1.
     */
    private final void showRiskItemDialog(SecurityItem item, RiskDialogWrapper dialog) {
        // Cleared first, so that showNextRiskDialog does not dismiss this dialog again.
        currentRiskDialog = null;

        if (item instanceof MaliciousAppItem) {
            ApplicationInfo info = SecurePayUtils.getApplicationInfo2(getContext(), "com.coloros.phonemanager");
            if (info == null) {
                SecurePayLog.warning("ScanUIDialog", "get Application info fail! application info is null.");
            } else {
                if (SecurePayUtils.isDisabledSystemApp(info)) {
                    String appLabel = getContext().getString(ResourceIds.appName);
                    AlertDialog dialog2 = SecurePayUtils.createForceEnableDialog(getContext(), info, appLabel, false);
                    dialog2.setOnDismissListener(dialogInterface ->
                            onPayAppDialogDismiss(RiskDialogPresenter.this, dialogInterface));
                    if (!dialog2.isShowing()) {
                        dialog2.show();
                    }
                    scanDialog = dialog2;
                } else {
                    startManager();
                }
            }
        } else if (item instanceof AccessibilitySecureItem ||
                item instanceof ForwardingSecureItem ||
                item instanceof FraudRiskItem ||
                item instanceof ZalbeTroItem) {
            startManager();
        } else {
            if (!dialog.isTrusted()) {
                showNextRiskDialog();
            }
        }

        EventReporter.report(getContext(), "event_scan_risk",
                EventParams.scanRisk(item.getRiskLevel(), AppStatus.getState(), 0));
        logRiskEvent(item, 1);
    }

    /**
     * Same effect as onAthenaDialogDismiss, but for the dialog stored in scanDialog.
     */
    private static final void onPayAppDialogDismiss(RiskDialogPresenter presenter, DialogInterface dialogInterface) {
        presenter.stopManager();
    }

    /**
     * An empty list posts nothing. One item uses its scan result's title and summary, and returns
     * without posting if that result is null. Several items use a plural title built from the
     * count, which is passed twice: once to pick the plural form and once as the format argument.
     * Notification id 1 means each call replaces the previous risk notification.
     */
    private final void showRiskNotification(List<? extends SecurityItem> risks) {
        if (risks.isEmpty()) return;

        String title;
        String summary;

        if (risks.size() == 1) {
            ScanTypeBase scanResult = risks.get(0).getScanResult();
            if (scanResult == null) return;

            title = scanResult.getTitle();
            summary = scanResult.getSummary();
        } else {
            title = getContext().getResources()
                    .getQuantityString(PluralIds.riskCount, risks.size(), risks.size());

            summary = getContext().getResources().getString(ResourceIds.multipleRisksSummary);
        }

        Intent notificationIntent = createNotificationIntent();
        PendingIntent contentIntent = createSafePendingIntent(notificationIntent);

        String channelId = "ChannelID1000";
        String channelName = getContext().getResources().getString(ResourceIds.appName);
        // Creating a channel whose id already exists keeps the user's settings for it, so calling
        // this on every post only refreshes the channel name.
        NotificationChannel notificationChannel = new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
        );
        // VISIBILITY_SECRET keeps the channel's notifications off a secure lock screen.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationChannel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                Notification.AUDIO_ATTRIBUTES_DEFAULT
        );

        Object serviceObj = getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // If the service is not a NotificationManager, both channel creation and posting are
        // skipped.
        NotificationManager manager = serviceObj instanceof NotificationManager
                ? (NotificationManager) serviceObj : null;

        if (manager != null) {
            manager.createNotificationChannel(notificationChannel);
        }

        Notification.Builder builder = new Notification.Builder(getContext(), channelId)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle(title)
                .setContentText(summary)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        if (manager != null) {
            manager.notify(1, builder.build());
        }
    }

    /**
     * Posts only while overlay permission is missing. It uses its own channel and notification id
     * 2, so it does not replace the risk notification. Tapping it opens the overlay permission
     * settings screen through an immutable PendingIntent with request code 1.
     */
    private final void showOverlayPermissionNotification() {
        Object serviceObj = getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager manager = serviceObj instanceof NotificationManager
                ? (NotificationManager) serviceObj : null;

        if (!canDrawOverlays(getContext())) {
            String channelId = "ChannelID2000";
            String channelName = getContext().getResources().getString(ResourceIds.appName);

            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT
            );

            String title = getContext().getString(ResourceIds.overlayPermissionTitle);
            String summary = getContext().getString(ResourceIds.overlayPermissionSummary);

            Intent overlaySettingsIntent = new Intent();
            // On Android 14 and later, the intent is limited to this app's package before the
            // settings action is set.
            if (SecurePayUtils.isAndroid14Plus()) {
                overlaySettingsIntent.setPackage(getContext().getPackageName());
            }
            overlaySettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .setAction("android.settings.action.MANAGE_OVERLAY_PERMISSION")
                    .putExtra("entrance", 3);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getContext(),
                    1,
                    overlaySettingsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            Notification.Builder builder = new Notification.Builder(getContext(), channelId)
                    .setSmallIcon(DrawableIds.notificationIcon)
                    .setContentTitle(title)
                    .setContentText(summary)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setStyle(new Notification.BigTextStyle().bigText(summary));

            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
            if (manager != null) {
                manager.notify(2, builder.build());
            }
        }
    }

    /**
     * Shows at most one dialog per call; each dialog's choice handler calls this again to
     * continue. For example, with queue [A, B]: ignoring A moves it to pendingRiskList and shows
     * B; trusting B empties the queue, and setActive(true) follows because A is pending.
     */
    private final void showNextRiskDialog() {
        SecurePayLog.debugTagged("ScanUIDialog", "showRiskDialog " + notShownYetRiskList.size() + " need show");

        if (notShownYetRiskList.isEmpty()) {
            setActive(!pendingRiskList.isEmpty());
            return;
        }

        SecurityItem item = notShownYetRiskList.remove(0);

        if (useSecondHomeDialog) {
            showSecondHomeRiskDialog(item);
        } else {
            showStandardRiskDialog(item);
        }
    }

    /**
     * Dismisses any previous dialog before showing the new one, and records the new one as
     * current. onReset runs on the item after the dialog is shown.
     */
    private final void showStandardRiskDialog(SecurityItem item) {
        RiskDialogWrapper dialog = item.createAction();
        dialog.setListener(createRiskHandleListener(dialog, item));

        RiskDialogWrapper previous = currentRiskDialog;
        if (previous != null) {
            previous.dismiss();
        }
        dialog.show();
        currentRiskDialog = dialog;

        item.onReset();

        // The ignore button is replaced only when the item is not cloud-fixable and either the
        // current package is listed or the item is auto-fixable. For example, a cloud-fixable item
        // keeps its button even inside a listed app. The replacement happens only when there is no
        // ignore action or the existing one is enabled.
        if (!item.isCloudFixable() && (isPayAppPackage() || item.isAutoFixable())) {
            String maskedPkg = SecurePayUtils.maskString(getAppPackName());
            SecurePayLog.debugTagged("ScanUIDialog",
                    "replace negative button, riskItem=" + item + ", mAppPackage= " + maskedPkg);

            RiskDialogWrapper.RiskAction ignoreAction = dialog.getIgnoreAction();
            if (ignoreAction == null || ignoreAction.isEnabled()) {
                RiskDialogWrapper.RiskAction newIgnoreAction = new RiskDialogWrapper.RiskAction(
                        RiskDialogWrapper.RiskChoice.IGNORE_RISK) {
                    @Override
                    public void run() {
                        SecurePayLog.debugTagged("ScanUIDialog", "RiskDialogRunnable IGNORE_RISK");
                        RiskDialogWrapper current = currentRiskDialog;
                        if (current != null) {
                            SecurityItem riskItem = item;
                            RiskDialogPresenter presenter = RiskDialogPresenter.this;
                            // When the trust box is checked on a default-SMS item, a preference
                            // flag is stored that suppresses that risk from then on.
                            if (current.isTrustChecked() &&
                                    riskItem instanceof DefaultSmsScanItem) {
                                SharedPreferencesUtil.putBoolean(
                                        presenter.getContext(),
                                        "never_show_default_sms_risk",
                                        true
                                );
                            }
                        }
                    }
                };
                String buttonText = getContext().getString(ResourceIds.ignoreButtonText);
                dialog.updateIgnoreButton(newIgnoreAction, buttonText);
            }
            SecurePayLog.debugTagged("ScanUIDialog", "showRiskDialog, wrapper=" + dialog);
        }

        logRiskEvent(item, 0);
    }

    private final void showSecondHomeRiskDialog(SecurityItem item) {
        // The display context and the overlay root are created once and reused; the root queues
        // a dialog that arrives while the previous one slides out.
        if (dialogContext == null) {
            dialogContext = StateListener.createDisplayContext(getContext());
        }
        if (dialogContext != null && secondHomeLayout == null) {
            secondHomeLayout = new SecondHomeDetectRootLayout(dialogContext, null, 0, 6, null);
        }

        // These values are read here only for the log line.
        boolean safe = item.isSafe();
        boolean pending = item.hasPendingFix();
        SecurePayLog.debugTagged("ScanUIDialog",
                "showSecondHomeDialog, item=" + item + ", isSafe=" + safe + ", hasTrusted=" + pending);

        // dialogContext can still be null if createDisplayContext returned null; it is passed on
        // as is.
        SecondaryHomeRiskDialog dialog = item.createDialog(dialogContext);
        // Smart items supply no second-home dialog; they get the standard one.
        if (dialog == null) {
            showStandardRiskDialog(item);
            return;
        }
        dialog.setRiskHandleListener(createRiskHandleCallback(item, dialog));

        // With no overlay root, nothing is shown, but the button replacement below still runs.
        SecondHomeDetectRootLayout layout = secondHomeLayout;
        if (layout != null) {
            layout.showDialog(dialog);
        }

        // Same replacement rule as the standard dialog, except that the new negative action also
        // calls logRiskAction.
        if (!item.isCloudFixable() && (isPayAppPackage() || item.isAutoFixable())) {
            String maskedPkg = SecurePayUtils.maskString(getAppPackName());
            SecurePayLog.debugTagged("ScanUIDialog",
                    "showSecondHomeDialog ,replace negative button, riskItem=" + item + ", mAppPackage=" + maskedPkg);

            RiskDialogWrapper.RiskAction negativeRunnable = dialog.getNegativeRunnable();
            if (negativeRunnable == null || negativeRunnable.isEnabled()) {
                RiskDialogWrapper.RiskAction newNegativeAction = new RiskDialogWrapper.RiskAction(
                        RiskDialogWrapper.RiskChoice.IGNORE_RISK) {
                    @Override
                    public void run() {
                        SecurePayLog.debugTagged("ScanUIDialog", "showSecondHomeDialog, RiskDialogRunnable IGNORE_RISK");
                        if (currentRiskDialog != null) {
                            RiskDialogWrapper current = currentRiskDialog;
                            if (current.isTrustChecked() &&
                                    item instanceof DefaultSmsScanItem) {
                                SharedPreferencesUtil.putBoolean(
                                        getContext(),
                                        "never_show_default_sms_risk",
                                        true
                                );
                            }
                        }
                        logRiskAction(item);
                    }
                };
                String buttonText = getContext().getString(ResourceIds.ignoreButtonText);

                dialog.setNegativeRunnable(newNegativeAction);
                dialog.setNegativeBtnText(buttonText);
            }
        }

        SecurePayLog.debugTagged("ScanUIDialog", "showSecondHomeDialog, dialog=");
    }

    /**
     * Shown from updateAppPackName, separately from the queue: it neither reads nor changes the
     * risk lists or currentRiskDialog. It builds a fresh root item with its own scan task and
     * shows that item's action dialog.
     */
    private final void showSystemRootDialog() {
        SecurityItem systemRootItem = new SystemRootItem(getContext(), null);
        ScanTypeBase scanResult = new SystemRootItem.RootScanTask(getContext(), systemRootItem, false, null);
        systemRootItem.setScanResult(scanResult);

        RiskDialogWrapper dialog = systemRootItem.createAction();
        // Every choice, including null, ends in stopManager. FIX_RISK passes result code 2 to the
        // scan item, and EXIT_APP kills running protected apps.
        dialog.setListener(riskHandle -> {
            if (riskHandle != null) {
                switch (riskHandle) {
                    case FIX_RISK:
                        scanResult.getScanItem().onScanResult(null, null, 2);
                        break;
                    case EXIT_APP:
                        List<OplusAppInfo> payApps = getRunningPayApps();
                        for (OplusAppInfo appInfo : payApps) {
                            SecurePayLog.debugTagged("ScanUIDialog",
                                    "showSystemRootDialog, EXIT_APP, currentFrontApp=" +
                                            SecurePayUtils.maskString(appInfo.appInfo.packageName));
                            SecurePayUtils.killApp(getContext(), appInfo.appInfo, "confirm_exit_protected_app");
                        }
                        break;
                    case IGNORE_RISK:
                        break;
                }
            }
            stopManager();
        });
        dialog.show();

        if (isPayAppPackage()) {
            String maskedPkg = SecurePayUtils.maskString(getAppPackName());
            SecurePayLog.debugTagged("ScanUIDialog", "system root, replace negative button, mAppPackage=" + maskedPkg);
            String buttonText = getContext().getString(ResourceIds.ignoreButtonText);

            // The replacement action overrides nothing, so pressing the button runs only the base
            // action's behavior.
            RiskDialogWrapper.RiskAction ignoreAction = new RiskDialogWrapper.RiskAction(
                    RiskDialogWrapper.RiskChoice.IGNORE_RISK) {
            };
            dialog.updateIgnoreButton(ignoreAction, buttonText);
        }
    }

    /**
     * Runs on both shows and hides. It unregisters the receiver and dismisses every dialog it
     * holds; the fields keep their references afterwards. On becoming visible with pending risks,
     * it posts a notification. Any Throwable is caught and logged, so a failure in teardown does
     * not reach the caller.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        try {
            unregisterRiskReceiver();

            RiskDialogWrapper current = currentRiskDialog;
            if (current != null) {
                current.dismiss();
            }

            AppCompatDialog exitDialog = exitAppDialog;
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            AppCompatDialog dialog = scanDialog;
            if (dialog != null) {
                dialog.dismiss();
            }

            if (visible && !pendingRiskList.isEmpty()) {
                showRiskNotification(pendingRiskList);
            }
        } catch (Throwable error) {
            SecurePayLog.debugTagged("ScanUIDialog", "onPayAppExit " + error.getMessage());
        }
    }

    /**
     * An empty list changes nothing here: the queue, the receiver and the lists stay as they were.
     * Otherwise the queue is rebuilt from items that are neither safe nor awaiting a fix. For
     * example, from [safe S, unsafe U1, unsafe U2 with a pending fix, unsafe U3] it gets [U1, U3].
     */
    @Override
    public void setSecurityList(List securityList) {
        super.setSecurityList(securityList);

        if (!securityList.isEmpty()) {
            registerRiskReceiver();

            notShownYetRiskList.clear();
            Collection collected = new ArrayList();
            for (Iterator iterator = securityList.iterator(); iterator.hasNext(); ) {
                Object element = iterator.next();
                SecurityItem item = (SecurityItem) element;
                if (!item.isSafe() && !item.hasPendingFix()) {
                    collected.add(element);
                }
            }
            notShownYetRiskList.addAll((ArrayList) collected);

            pendingRiskList.clear();
            ignoredRiskList.clear();

            // Without overlay permission, all queued risks are also copied into pendingRiskList
            // and announced by notification. The queue itself is not cleared, so a later
            // fixed-risk broadcast can still show its dialogs.
            if (canDrawOverlays(getContext())) {
                showNextRiskDialog();
            } else {
                pendingRiskList.addAll(notShownYetRiskList);
                showRiskNotification(notShownYetRiskList);
                showOverlayPermissionNotification();
            }
        }
    }

    /**
     * Clears the queue and the pending list, so that risks collected for the previous package are
     * neither shown nor announced.
     */
    @Override
    public void setAppPackName(String appPackName) {
        super.setAppPackName(appPackName);
        notShownYetRiskList.clear();
        pendingRiskList.clear();
    }

    /**
     * Each call shows a fresh root dialog, regardless of any dialog already on screen.
     */
    @Override
    public void updateAppPackName(String appPackName) {
        super.updateAppPackName(appPackName);
        showSystemRootDialog();
    }

    /**
     * Reacts to the local fixed-risk broadcast. It returns at once while a standard dialog is
     * showing, so dialogs never stack. Otherwise it shows the next queued risk, or, if the queue
     * is empty, updates setActive from pendingRiskList.
     */
    private final class RiskStateReceiver extends BroadcastReceiver {
        public RiskStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            RiskDialogWrapper current = currentRiskDialog;
            boolean dialogShowing = false;

            if (current != null && current.isShowing()) {
                dialogShowing = true;
            }

            if (dialogShowing) return;

            if (notShownYetRiskList.isEmpty()) {
                SecurePayLog.debugTagged("ScanUIDialog", "LOCAL_ACTION_FIXED_RISK, notShownYetRiskList is empty");
                setActive(!pendingRiskList.isEmpty());
            } else {
                showNextRiskDialog();
            }
        }
    }

    /**
     * Holds no state. The public constructor ignores its marker argument and delegates to the
     * private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
