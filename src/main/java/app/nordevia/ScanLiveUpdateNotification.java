/*
 * Drives one ongoing risk notification through the scan lifecycle. setSecurityList builds a fresh
 * builder from the risk list and posts a risk card. onScanStart swaps that card for a fixing card
 * with a progress capsule when the list holds exactly one item whose isNordeVia() is false.
 * onScanRecovery shows a fixed card after 1.5 s and removes the notification after 4 s, and
 * onVisibilityChanged removes it at once. Every card update shares the builder and
 * notificationManager fields and is posted through refreshNotification. dismissNotification clears
 * both fields, so later updates are skipped until setSecurityList runs again.
 */
package app.nordevia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import app.security.SecurityItem;
import app.securepay.main.DrawableIds;
import app.securepay.main.PluralIds;
import app.securepay.main.ResourceIds;

import com.oplus.securepay.scan.FixRiskService;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.util.SecurePayLog;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 扫描进度实时更新通知
 * 处理 Live Update 胶囊和进度通知
 */
public final class ScanLiveUpdateNotification extends FluidCardBase {
    /**
     * State of the current notification, shared by every card method; it is null before the first
     * build and after dismissNotification, and each card method skips when it finds null.
     */
    private NotificationCompat.Builder builder;
    /**
     * Set by initNotificationBuilder only when the notification system service is a
     * NotificationManager; refreshNotification and dismissNotification treat null as nothing to
     * post or cancel.
     */
    private NotificationManager notificationManager;
    private static final String TAG = "ScanUILiveUpdateNotification";

    public static final Companion Companion = new Companion(null);

    /**
     * The enabled flag goes straight to FluidCardBase; this class never reads it.
     */
    public ScanLiveUpdateNotification(Context context, ScanUIManager scanUIManager, boolean enabled) {
        super(context, scanUIManager, enabled);
    }

    /**
     * Runs after the base start handling. With exactly one item whose isNordeVia() is false, it
     * shows the fixing card at full progress (1.0F), asks the item to fix itself, then deactivates
     * this card. This relies on setSecurityList having built the builder earlier; without it the
     * fixing card is skipped but the fix still runs. A single isNordeVia() item keeps the risk
     * card, an empty or multi-item list removes the notification, and a null list does nothing.
     */
    @Override
    public void onScanStart() {
        super.onScanStart();
        List<SecurityItem> list = getSecurityList();
        if (list != null) {
            if (list.size() == 1) {
                if (!list.get(0).isNordeVia()) {
                    showFixingCard(list, 1.0F);
                    list.get(0).fix(3);
                    setActive(false);
                    return;
                }
                return;
            }
            dismissNotification();
        }
    }

    @Override
    public void onScanRecovery() {
        super.onScanRecovery();
        SecurePayLog.debugTagged(TAG, "[onScanRecovery]");
        List<SecurityItem> list = getSecurityList();
        if (list != null) {
            // Both delays count from this call and use the list captured now. At 1500 ms the fixed
            // card replaces the current one, and at 4000 ms the notification is removed; if it was
            // dismissed in between, showFixedCard finds a null builder and skips.
            new Handler(Looper.getMainLooper()).postDelayed(() -> showFixedCardDelayed(this, list), 1500L);
            new Handler(Looper.getMainLooper()).postDelayed(() -> dismissLater(this), 4000L);
        }
    }

    /**
     * Removes the notification whatever value exited has.
     */
    @Override
    public void onVisibilityChanged(boolean exited) {
        super.onVisibilityChanged(exited);
        SecurePayLog.debugTagged(TAG, "[onPayAppExit]");
        dismissNotification();
    }

    /**
     * A null list fails the check with an exception before the base class sees it. Every call
     * rebuilds and reposts the risk card for the new list.
     */
    @Override
    public void setSecurityList(List list) {
        Intrinsics.checkNotNullParameter(list, "securityList");
        super.setSecurityList(list);
        showLiveUpdateNotification(list);
    }

    /**
     * Posts the risk card on a newly built builder. An empty list or missing data leaves the
     * current notification untouched. Any throwable is logged, not rethrown, so list updates do
     * not fail on notification errors.
     */
    private final void showLiveUpdateNotification(List<SecurityItem> list) {
        if (list.isEmpty()) {
            SecurePayLog.warning(TAG, "[showLiveUpdateNotification] securityList is empty");
            return;
        }
        try {
            // only a single non-fluid-cloud risk can be fixed straight from the card
            boolean isFix = list.size() == 1 && !list.get(0).isNordeVia();
            // The data must exist before the builder is made, because its title and message seed
            // the builder's content fields.
            NotificationData notificationData = getNotificationData(list);
            if (notificationData == null) {
                SecurePayLog.warning(TAG, "[showLiveUpdateNotification] failed to get notification data");
            } else {
                initNotificationBuilder(notificationData.getTitle(), notificationData.getMessage());
                NotificationCompat.Builder builder = this.builder;
                if (builder == null) {
                    SecurePayLog.warning(TAG, "[showLiveUpdateNotification] builder is null, skip");
                } else {
                    attachFixIntent(builder, isFix);
                    showRiskCard(builder, notificationData, isFix);
                    refreshNotification();
                    SecurePayLog.debugTagged(TAG, "[showLiveUpdateNotification] notification shown: title=" + notificationData.getTitle() + ", isFix=" + isFix);
                }
            }
        } catch (Throwable e) {
            SecurePayLog.errorWithException(TAG, "[showLiveUpdateNotification] error: " + e.getMessage(), e);
        }
    }

    /**
     * Acts only when isFix is true, storing the fix-service PendingIntent in the builder extras
     * under secure_pay_fix_service. If creating it returned null, the card is still posted without
     * this extra and a warning is logged.
     */
    private final void attachFixIntent(NotificationCompat.Builder builder, boolean isFix) {
        if (isFix) {
            PendingIntent createFixPendingIntent = createFixPendingIntent();
            if (createFixPendingIntent != null) {
                builder.getExtras().putParcelable("secure_pay_fix_service", createFixPendingIntent);
            } else {
                SecurePayLog.warning(TAG, "[setupFixPendingIntentIfNeeded] pendingIntent is null");
            }
        }
    }

    /**
     * With isFix, the card action is the string pi/secure_pay_fix_service, whose suffix is the
     * extras key attachFixIntent writes, so both must change together. Otherwise the action is the
     * main activity URI from LiveUpdateCards. The button text comes from the data, and the capsule
     * uses the risk icon, image and animation.
     */
    private final void showRiskCard(NotificationCompat.Builder builder, NotificationData data, boolean isFix) {
        LiveUpdateCards.applyLiveAlertConfig(builder, getContext(), 12);
        String fixServiceIntent = isFix ? "pi/secure_pay_fix_service" : LiveUpdateCards.INSTANCE.getMainActivityIntentUri(getContext(), 4);
        LiveUpdateCards.applyCardConfig(builder, null, new LiveUpdateCards.CardConfigParams(data.getTitle(), data.getMessage(), "icon_risk_pan", data.getButtonText(), fixServiceIntent));
        LiveUpdateCards.applyIconCapsuleConfig(builder, "icon_risk_capsule", "image_risk", "raw/lottie_risk_capsule");
    }

    /**
     * Reconfigures the existing builder with the fixing title, the first item's display name and a
     * progress capsule. progress is passed on unchanged. If getFixingData returns null, a null
     * title and message are handed to LiveUpdateCards.
     */
    private final void showFixingCard(List<SecurityItem> list, float progress) {
        NotificationCompat.Builder builder = this.builder;
        if (builder == null) {
            SecurePayLog.warning(TAG, "[showFixingCard] builder is null, skip");
            return;
        }
        NotificationData fixingData = getFixingData(list);
        LiveUpdateCards.applyLiveAlertConfig(builder, getContext(), 0);
        LiveUpdateCards.applyFixingCardConfig(builder, null, fixingData != null ? fixingData.getTitle() : null, fixingData != null ? fixingData.getMessage() : null, "icon_risk_pan");
        LiveUpdateCards.applyProgressCapsuleConfig(builder, "icon_risk_capsule", progress);
        refreshNotification();
    }

    /**
     * Static target of the 1500 ms post in onScanRecovery; a null instance or list fails with an
     * exception, otherwise the fixed card is shown for the captured list.
     */
    private static void showFixedCardDelayed(ScanLiveUpdateNotification this$0, List it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "$it");
        this$0.showFixedCard(it);
    }

    /**
     * Works like showFixingCard but uses the fixed title and the first item's summary. The capsule
     * shows the safe image with the success animation, and only the first list item is read.
     */
    private final void showFixedCard(List<SecurityItem> list) {
        NotificationCompat.Builder builder = this.builder;
        if (builder == null) {
            SecurePayLog.warning(TAG, "[showFixedCard] builder is null, skip");
            return;
        }
        NotificationData fixedData = getFixedData(list);
        LiveUpdateCards.applyLiveAlertConfig(builder, getContext(), 0);
        LiveUpdateCards.applyFixedCardConfig(builder, null, fixedData != null ? fixedData.getTitle() : null, fixedData != null ? fixedData.getMessage() : null, "icon_risk_pan", "raw/lottie_success_pan");
        LiveUpdateCards.applyIconCapsuleConfig(builder, "icon_risk_capsule", "image_safe", "raw/lottie_success");
        refreshNotification();
    }

    /**
     * Static target of the 4000 ms post in onScanRecovery.
     */
    private static void dismissLater(ScanLiveUpdateNotification this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismissNotification();
    }

    /**
     * Cancels with the same tag and id that refreshNotification posts under, then nulls both
     * fields so any delayed or later card update skips. Calling it again with nothing shown only
     * clears fields that are already null, then logs.
     */
    private final void dismissNotification() {
        try {
            NotificationManager notificationManager = this.notificationManager;
            if (notificationManager != null) {
                notificationManager.cancel("268451916", 1001);
            }
            this.builder = null;
            this.notificationManager = null;
            SecurePayLog.debugTagged(TAG, "[dismissNotification] notification dismissed");
        } catch (Throwable e) {
            SecurePayLog.errorWithException(TAG, "[dismissNotification] error: " + e.getMessage(), e);
        }
    }

    /**
     * Creates or updates the channel and replaces the builder on every call, so card settings from
     * earlier calls do not carry over. The builder is both auto-cancel and ongoing, and its
     * timestamp is the build time. If something throws partway, it is logged and the fields keep
     * whatever was assigned before the failure.
     */
    private final void initNotificationBuilder(String title, String content) {
        try {
            NotificationChannel notificationChannel = new NotificationChannel("secure_pay_live_update", getContext().getResources().getString(ResourceIds.liveUpdateChannelName), 3);
            notificationChannel.setLockscreenVisibility(-1);
            notificationChannel.setSound(RingtoneManager.getDefaultUri(2), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            Object systemService = getContext().getSystemService("notification");
            // A service that is not a NotificationManager leaves the field null; the builder is
            // still created, but refreshNotification then skips posting.
            this.notificationManager = (systemService instanceof NotificationManager ? (NotificationManager) systemService : null);
            NotificationManager notificationManager = this.notificationManager;
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            this.builder = new NotificationCompat.Builder(getContext(), "secure_pay_live_update").setSmallIcon(DrawableIds.notificationIcon).setContentTitle(title).setContentText(content).setShowWhen(true).setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(true).setColorized(false);
            // The promoted-ongoing request extra is added only on API level 34 and above; on older
            // levels the builder is used without it.
            if (Build.VERSION.SDK_INT >= 34) {
                NotificationCompat.Builder builder = this.builder;
                if (builder != null) {
                    BaseBundle bundle = builder.getExtras();
                    if (bundle != null) {
                        bundle.putBoolean("android.requestPromotedOngoing", true);
                    }
                }
            }
        } catch (Throwable e) {
            SecurePayLog.errorWithException(TAG, "[initNotificationBuilder] error: " + e.getMessage(), e);
        }
    }

    /**
     * Text for the risk card; the title is always the risk title resource. For one item, the
     * message is its display name (empty if null), and the button is the fix string when
     * isNordeVia() is true, else the scan result's title (empty if null). A null scan result
     * returns null. Any error also returns null.
     */
    private final NotificationData getNotificationData(List<SecurityItem> list) {
        if (list.isEmpty()) {
            SecurePayLog.warning(TAG, "[getNotificationData] securityList is empty");
            return null;
        }
        try {
            String string = getContext().getResources().getString(ResourceIds.riskNotificationTitle);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            String str = "";
            if (list.size() == 1) {
                ScanTypeBase scanResult = list.get(0).getScanResult();
                if (scanResult == null) {
                    SecurePayLog.warning(TAG, "[getNotificationData] scanResult is null");
                    return null;
                }
                String displayName = scanResult.getDisplayName();
                if (displayName == null) {
                    displayName = "";
                }
                if (list.get(0).isNordeVia()) {
                    str = getContext().getResources().getString(ResourceIds.fixButton);
                    Intrinsics.checkNotNull(str);
                } else {
                    String title = scanResult.getTitle();
                    if (title != null) {
                        str = title;
                    }
                }
                return new NotificationData(string, displayName, str);
            }
            // For several items, e.g. three, size is passed both as the quantity that picks the
            // plural form and as the format argument, so the message is formatted with 3; the
            // button is always the fix string here.
            String quantityString = getContext().getResources().getQuantityString(PluralIds.riskCount, list.size(), Integer.valueOf(list.size()));
            Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
            String string2 = getContext().getResources().getString(ResourceIds.fixButton);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            return new NotificationData(string, quantityString, string2);
        } catch (Throwable e) {
            SecurePayLog.errorWithException(TAG, "[getNotificationData] error: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Text for the fixing card: the fixing title and the first item's display name. It is null
     * when the list is empty, the first scan result is null, or a lookup throws. The button text
     * is empty because showFixingCard passes no button.
     */
    private final NotificationData getFixingData(List<SecurityItem> list) {
        if (list.isEmpty()) {
            SecurePayLog.warning(TAG, "[getFixingData] securityList is empty");
            return null;
        }
        try {
            ScanTypeBase scanResult = list.get(0).getScanResult();
            if (scanResult == null) {
                SecurePayLog.warning(TAG, "[getFixingData] scanResult is null");
                return null;
            }
            String string = getContext().getResources().getString(ResourceIds.fixingTitle);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            String displayName = scanResult.getDisplayName();
            if (displayName == null) {
                displayName = "";
            }
            return new NotificationData(string, displayName, "");
        } catch (Throwable e) {
            SecurePayLog.errorWithException(TAG, "[getFixingData] error: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same checks as getFixingData, but it uses the fixed title and the first item's summary, with
     * a null summary becoming empty.
     */
    private final NotificationData getFixedData(List<SecurityItem> list) {
        if (list.isEmpty()) {
            SecurePayLog.warning(TAG, "[getFixedData] securityList is empty");
            return null;
        }
        try {
            ScanTypeBase scanResult = list.get(0).getScanResult();
            if (scanResult == null) {
                SecurePayLog.warning(TAG, "[getFixedData] scanResult is null");
                return null;
            }
            String string = getContext().getResources().getString(ResourceIds.fixedTitle);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            String summary = scanResult.getSummary();
            if (summary == null) {
                summary = "";
            }
            return new NotificationData(string, summary, "");
        } catch (Throwable e) {
            SecurePayLog.errorWithException(TAG, "[getFixedData] error: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Needs both builder and notificationManager. Each call builds a new Notification from the
     * builder's current state and posts it under the fixed tag and id 1001, replacing the one
     * shown before.
     */
    public final void refreshNotification() {
        NotificationCompat.Builder builder = this.builder;
        if (builder == null) {
            SecurePayLog.warning(TAG, "[refreshNotification] builder is null, skip");
            return;
        }
        NotificationManager manager = this.notificationManager;
        if (manager == null) {
            SecurePayLog.warning(TAG, "[refreshNotification] notificationManager is null, skip");
            return;
        }
        try {
            manager.notify("268451916", 1001, builder.build());
            SecurePayLog.debugTagged(TAG, "[refreshNotification] notification refreshed");
        } catch (Throwable e) {
            SecurePayLog.errorWithException(TAG, "[refreshNotification] error: " + e.getMessage(), e);
        }
    }

    /**
     * Targets FixRiskService with call_action set to action_fix_risk and request code 0. It
     * returns null on any throwable instead of throwing, and attachFixIntent then leaves the extra
     * out.
     */
    public final PendingIntent createFixPendingIntent() {
        try {
            Intent intent = new Intent(getContext(), FixRiskService.class);
            intent.putExtra("call_action", "action_fix_risk");
            return PendingIntent.getService(getContext(), 0, intent, 201326592);
        } catch (Throwable e) {
            SecurePayLog.errorWithException(TAG, "[createFixServicePendingIntent] error: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Immutable title, message and button text for one card. The constructor throws on any null,
     * so callers replace null names, titles and summaries with empty strings.
     */
    private static final class NotificationData {
        private final String title;
        private final String message;
        private final String btn;

        public NotificationData(String title, String message, String btn) {
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(message, "message");
            Intrinsics.checkNotNullParameter(btn, "btn");
            this.title = title;
            this.message = message;
            this.btn = btn;
        }

        public final String getButtonText() {
            return this.btn;
        }

        public final String getMessage() {
            return this.message;
        }

        public final String getTitle() {
            return this.title;
        }

        /**
         * Value equality over all three fields, consistent with hashCode.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof NotificationData)) {
                return false;
            }
            NotificationData that = (NotificationData) other;
            if (!Intrinsics.areEqual(this.title, that.title)) {
                return false;
            }
            return Intrinsics.areEqual(this.message, that.message) && Intrinsics.areEqual(this.btn, that.btn);
        }

        /**
         * Combines the three hashes with multiplier 31. For hashes t, m and b the result is (t*31
         * + m)*31 + b, with int overflow wrapping.
         */
        @Override
        public int hashCode() {
            return (((this.title.hashCode() * 31) + this.message.hashCode()) * 31) + this.btn.hashCode();
        }

        @Override
        public String toString() {
            return "NotificationData(title=" + this.title + ", message=" + this.message + ", btn=" + this.btn + ')';
        }
    }

    /**
     * Has no members besides its constructors; the public one ignores its marker argument and
     * delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
