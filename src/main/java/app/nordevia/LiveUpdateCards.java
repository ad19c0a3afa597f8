/*
 * Static helpers turn card, capsule and app-config templates into JSON strings stored in a
 * NotificationCompat.Builder's extras, so the live-alert data travels with the notification. All
 * three card variants write the same card key and both capsule variants the same capsule key, so
 * on one builder the last call of a kind wins. Card helpers prefer a caller's prebuilt config and
 * otherwise build one from raw fields, skipping with a warning when a required field is null.
 * getMainActivityIntentUri yields the launch URI a card can carry, or null.
 */
package app.nordevia;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.oplus.securepay.scan.ui.templates.CapsuleTemplate;
import com.oplus.securepay.scan.ui.templates.CardTemplate;
import com.oplus.securepay.scan.ui.templates.LiveAlertAppConfig;
import com.oplus.securepay.util.PhoneManagerMetaDataUtil;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayIntents;

import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

/**
 * Helpers that write live-alert JSON into builder.getExtras() under fixed keys. Each method catches any
 * Throwable from its own work, so a bad template cannot escape to the caller.
 */
public final class LiveUpdateCards {
    /**
     * Plain holder of nullable strings used by applyCardConfig when no prebuilt CardConfig is
     * given; equals, hashCode and toString cover all five fields.
     */
    public static final class CardConfigParams {
        private final String title;
        private final String message;
        private final String iconResId;
        private final String btnText;
        private final String intentUri;

        public CardConfigParams(String title, String message, String iconResId, String btnText, String intentUri) {
            this.title = title;
            this.message = message;
            this.iconResId = iconResId;
            this.btnText = btnText;
            this.intentUri = intentUri;
        }

        public final String getBtnText() {
            return this.btnText;
        }

        public final String getIconResId() {
            return this.iconResId;
        }

        public final String getIntentUri() {
            return this.intentUri;
        }

        public final String getMessage() {
            return this.message;
        }

        public final String getTitle() {
            return this.title;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CardConfigParams)) {
                return false;
            }
            CardConfigParams other = (CardConfigParams) o;
            // Intrinsics.areEqual is null-safe, so two null fields count as equal and null never
            // equals a non-null value.
            if (!Intrinsics.areEqual(this.title, other.title)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.message, other.message)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.iconResId, other.iconResId)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.btnText, other.btnText)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.intentUri, other.intentUri)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String title = this.title;
            // Folds each field's hash left to right, multiplying the running sum by 31 before
            // adding the next, with null counting as 0; all five null gives 0, and only a title
            // set gives title.hashCode() times 31 to the fourth.
            int i = (title == null ? 0 : title.hashCode()) * 31;
            String message = this.message;
            int i2 = (i + (message == null ? 0 : message.hashCode())) * 31;
            String iconResId = this.iconResId;
            int i3 = (i2 + (iconResId == null ? 0 : iconResId.hashCode())) * 31;
            String btnText = this.btnText;
            int i4 = (i3 + (btnText == null ? 0 : btnText.hashCode())) * 31;
            String intentUri = this.intentUri;
            return i4 + (intentUri != null ? intentUri.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "CardConfigParams(title=" + this.title + ", message=" + this.message + ", iconResId=" + this.iconResId + ", btnText=" + this.btnText + ", intentUri=" + this.intentUri + ")";
        }
    }

    /**
     * Singleton used to reach getMainActivityIntentUri, the one instance method; every apply
     * helper is static.
     */
    public static final LiveUpdateCards INSTANCE = new LiveUpdateCards();

    private LiveUpdateCards() {
    }

    /**
     * config may be null; params may not, though any of its fields may.
     */
    public static final void applyCardConfig(NotificationCompat.Builder builder, CardTemplate.CardConfig config, CardConfigParams params) {
        CardTemplate.CardConfig cardConfig;
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(params, "params");
        try {
            // A prebuilt config wins outright, and params are then ignored.
            if (config != null) {
                cardConfig = config;
            } else if (params.getTitle() == null || params.getMessage() == null || params.getBtnText() == null) {
                cardConfig = null;
            } else {
                // The single button text goes in as an immutable one-element list.
                cardConfig = CardTemplate.buildCardConfig(params.getTitle(), params.getMessage(), params.getIconResId(), Collections.singletonList(params.getBtnText()), params.getIntentUri());
            }
            if (cardConfig != null) {
                String json = CardTemplate.cardConfigToJson(cardConfig);
                // Same key as applyFixedCardConfig and applyFixingCardConfig, so a later call of
                // any of the three replaces this value.
                builder.getExtras().putString("oplus.livealert.card", json);
                SecurePayLog.debugTagged("LiveUpdateManager", "[applyCardConfig] applied: " + json);
            } else {
                // Reached when no config was passed and a required field is null; the builder's
                // extras are left as they were.
                SecurePayLog.warning("LiveUpdateManager", "[applyCardConfig] cardConfig is null, skipped");
            }
        } catch (Throwable error) {
            // Catching Throwable stops errors as well as exceptions here, so the caller still
            // builds its notification, just without the card JSON if the failure came before the
            // put.
            SecurePayLog.errorWithException("LiveUpdateManager", "[applyCardConfig] error: " + error.getMessage(), error);
        }
    }

    /**
     * Only title and message are required to build a config; intentUri and btnText may be null.
     */
    public static final void applyFixedCardConfig(NotificationCompat.Builder builder, CardTemplate.FixedCardConfig config, String title, String message, String intentUri, String btnText) {
        CardTemplate.FixedCardConfig cardConfig;
        Intrinsics.checkNotNullParameter(builder, "builder");
        try {
            if (config != null) {
                cardConfig = config;
            } else if (title == null || message == null) {
                cardConfig = null;
            } else {
                cardConfig = CardTemplate.INSTANCE.buildFixedConfig(title, message, intentUri, btnText);
            }
            if (cardConfig != null) {
                String json = CardTemplate.fixedConfigToJson(cardConfig);
                builder.getExtras().putString("oplus.livealert.card", json);
                SecurePayLog.debugTagged("LiveUpdateManager", "[applyFixedCardConfig] applied: " + json);
            } else {
                SecurePayLog.warning("LiveUpdateManager", "[applyFixedCardConfig] cardConfig is null, skipped");
            }
        } catch (Throwable error) {
            SecurePayLog.errorWithException("LiveUpdateManager", "[applyFixedCardConfig] error: " + error.getMessage(), error);
        }
    }

    /**
     * Builds from title and message when no config is given; progressColor may be null.
     */
    public static final void applyFixingCardConfig(NotificationCompat.Builder builder, CardTemplate.FixingCardConfig config, String title, String message, String progressColor) {
        CardTemplate.FixingCardConfig cardConfig;
        Intrinsics.checkNotNullParameter(builder, "builder");
        try {
            if (config != null) {
                cardConfig = config;
            } else if (title == null || message == null) {
                cardConfig = null;
            } else {
                cardConfig = CardTemplate.INSTANCE.buildFixingConfig(title, message, progressColor);
            }
            if (cardConfig != null) {
                String json = CardTemplate.fixingConfigToJson(cardConfig);
                builder.getExtras().putString("oplus.livealert.card", json);
                SecurePayLog.debugTagged("LiveUpdateManager", "[applyFixingCardConfig] applied: " + json);
            } else {
                SecurePayLog.warning("LiveUpdateManager", "[applyFixingCardConfig] cardConfig is null, skipped");
            }
        } catch (Throwable error) {
            SecurePayLog.errorWithException("LiveUpdateManager", "[applyFixingCardConfig] error: " + error.getMessage(), error);
        }
    }

    /**
     * No field is required here: nulls go straight to buildIconCapsule, and any failure there is
     * only logged. The result shares its key with applyProgressCapsuleConfig.
     */
    public static final void applyIconCapsuleConfig(NotificationCompat.Builder builder, String iconResId, String title, String content) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        try {
            String json = CapsuleTemplate.toJson(CapsuleTemplate.buildIconCapsule(iconResId, title, 0, content));
            builder.getExtras().putString("oplus.livealert.capsule", json);
            SecurePayLog.debugTagged("LiveUpdateManager", "[applyIconCapsuleConfig] applied: " + json);
        } catch (Throwable error) {
            SecurePayLog.errorWithException("LiveUpdateManager", "[applyIconCapsuleConfig] error: " + error.getMessage(), error);
        }
    }

    /**
     * Builds the default app config for this context and notification id and stores it under a key
     * no other helper writes.
     */
    public static final void applyLiveAlertConfig(NotificationCompat.Builder builder, Context context, int notifyId) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            String cfg = LiveAlertAppConfig.createConfigJson(LiveAlertAppConfig.createDefaultConfig(context, notifyId));
            builder.getExtras().putString("oplusLiveAlertAppConfig", cfg);
            SecurePayLog.debugTagged("LiveUpdateManager", "[applyLiveAlertConfig] config applied: " + cfg);
        } catch (Throwable error) {
            SecurePayLog.errorWithException("LiveUpdateManager", "[applyLiveAlertConfig] error: " + error.getMessage(), error);
        }
    }

    /**
     * progress is passed to the template as given, with no range check here; the capsule key is
     * the same one applyIconCapsuleConfig writes.
     */
    public static final void applyProgressCapsuleConfig(NotificationCompat.Builder builder, String content, float progress) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        try {
            String json = CapsuleTemplate.toJson(CapsuleTemplate.buildProgressCapsule(content, 0, progress));
            builder.getExtras().putString("oplus.livealert.capsule", json);
            SecurePayLog.debugTagged("LiveUpdateManager", "[applyProgressCapsuleConfig] applied: " + json);
        } catch (Throwable error) {
            SecurePayLog.errorWithException("LiveUpdateManager", "[applyProgressCapsuleConfig] error: " + error.getMessage(), error);
        }
    }

    /**
     * Returns null both when no intent could be built and when building it throws, so callers must
     * handle null.
     */
    public final String getMainActivityIntentUri(Context context, int pkgId) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            Intent intent;
            // The phone-manager intent is used only when its metadata says start-up is supported;
            // otherwise the fallback main-activity intent is built.
            if (PhoneManagerMetaDataUtil.isSupportStartUpSecurePay(context)) {
                intent = SecurePayIntents.createPhoneManagerIntent(context, pkgId);
            } else {
                intent = SecurePayIntents.createFallbackMainActivityIntent(context, pkgId);
            }
            String uri;
            if (intent == null) {
                SecurePayLog.warning("LiveUpdateManager", "[getMainActivityIntentUri] intent is null");
                uri = null;
            } else {
                // Flag 1 is Intent.URI_INTENT_SCHEME, giving an intent: scheme string that then
                // gets the intent/ prefix, e.g. intent/intent:#Intent;...;end.
                uri = "intent/" + intent.toUri(1);
                SecurePayLog.debugTagged("LiveUpdateManager", "[getMainActivityIntentUri] uri: " + uri);
            }
            return uri;
        } catch (Throwable error) {
            SecurePayLog.errorWithException("LiveUpdateManager", "[getMainActivityIntentUri] error: " + error.getMessage(), error);
            return null;
        }
    }
}
