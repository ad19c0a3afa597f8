/*
 * Models one security check whose risk is whether MibeDexHelp reports the sandbox as enabled.
 * scanItem records that state in lastRiskState and wraps it in a RiskScanTask. That task creates a
 * RiskScanCallback, whose onScanResult opens the phone app's call-forwarding options screen and
 * reports an event. createAction builds the risk dialog from resource strings, with a fix action
 * and an exit action. The static fixRisk and launchPhoneSettings helpers bridge from the nested
 * classes to the item's own methods.
 */
package accessibility.risk;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.security.SecurityCategory;
import app.security.SecurityItem;

import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;

import com.oplus.securepay.scan.MibeDexHelp;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;
import com.oplus.securepay.util.SecurePayLog;

import event.EventParams;
import event.EventReporter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ForwardingSecureItem extends SecurityItem {
    public static final Companion Companion = new Companion(null);

    /**
     * Scan entry with an empty title and a summary from resources. The null checks throw if the
     * context or item is null.
     */
    private final class RiskScanCallback extends ScanItemBase {
        public RiskScanCallback(Context context, SecurityItem securityItem) {
            super(context, securityItem);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(securityItem, "securityItem");
        }

        @Override
        public void onScanResult(Object obj, Context context, int i) {
            ForwardingSecureItem.launchPhoneSettings(ForwardingSecureItem.this);
            // Reports the action with the item's risk level and a result of 1.
            EventReporter.report(this.context, "event_scan_smart_risk_action", EventParams.ofLevelAndResult(ForwardingSecureItem.this.getRiskLevel(), 1));
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getSummary() {
            String string = context.getResources().getString(ResourceIds.forwardingScanSummary);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        }
    }

    /**
     * Scan result type stored via setScanResult. It supplies the title, detail and action texts
     * and creates the RiskScanCallback used as its scan item.
     */
    public final class RiskScanTask extends ScanTypeBase {
        public RiskScanTask(Context context, SecurityItem securityItem, boolean z, Object obj) {
            super(context, securityItem, z, obj);
        }

        @Override
        protected ScanItemBase createScanItem(SecurityItem securityItem) {
            Intrinsics.checkNotNullParameter(securityItem, "securityItem");
            return new RiskScanCallback(context, securityItem);
        }

        @Override
        public String getTitleText() {
            String string = context.getResources().getString(ResourceIds.forwardingScanTitle);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        }

        @Override
        public String getDetailText() {
            String string = context.getResources().getString(ResourceIds.forwardingScanDetail);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        }

        @Override
        public String getActionText() {
            String string = context.getResources().getString(ResourceIds.forwardingScanAction);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        }
    }

    /**
     * State seen by the last scan that set a result. The fresh state is compared against it, so a
     * new result is made only on change.
     */
    private boolean lastRiskState;
    /**
     * True only when the latest scan saw a different state from the previous one; set to false on
     * the first scan.
     */
    private boolean riskChanged;

    public ForwardingSecureItem(Context context, SecurityCategory securityCategory) {
        super(context, securityCategory);
    }

    private final void startPhoneActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.android.phone", "com.android.phone.GsmUmtsCallForwardOptions");
        intent.setPackage("com.android.phone");
        // Android requires this flag when an activity is started from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any Throwable from startActivity, such as a missing activity, is caught and logged, so
        // the caller never sees it. Exactly one of the two logs below is written.
        try {
            context.startActivity(intent);
            SecurePayLog.debugTagged("ForwardingSecureItem", "startPhoneActivity success");
        } catch (Throwable error) {
            SecurePayLog.errorTagged("ForwardingSecureItem", "startPhoneActivity fail: " + error);
        }
    }

    @Override
    public boolean isNordeVia() {
        return true;
    }

    /**
     * Always false, so this item is not showable even when a risk is found.
     */
    @Override
    public boolean isShowable() {
        return false;
    }

    @Override
    public void resetItems() {
    }

    @Override
    public void initItems() {
    }

    // Creates the scan result on the first scan; afterwards only when the risk state has changed.
    @Override
    public void scanItem() {
        ScanTypeBase scanTypeBase = getScanResult();
        boolean changed = false;
        if (scanTypeBase == null) {
            // The first scan stores the current state as the baseline, so riskChanged starts
            // false.
            boolean zHasRisk = lastRiskState = hasPrivacyRisk();
            riskChanged = false;
            // The task gets the inverse of the risk flag, so an enabled sandbox gives false, plus
            // an empty string as its last argument.
            setScanResult(new RiskScanTask(context, this, !zHasRisk, ""));
            // Blocks the calling thread for getDuration(). Only the first scan waits; the re-scan
            // path below does not.
            SystemClock.sleep(getDuration());
            if (lastRiskState) {
                // The first-scan event is sent only when a risk was found, and it carries only the
                // level.
                EventReporter.report(context, "event_scan_smart_risk_action", EventParams.ofLevel(getRiskLevel()));
            }
        } else {
            boolean zHasRisk = hasPrivacyRisk();
            // Example: baseline false and sandbox now enabled gives changed true, a new task built
            // with false, and a baseline of true. A further scan with the sandbox still enabled
            // sets riskChanged to false and keeps the existing result.
            if (zHasRisk != lastRiskState) {
                changed = true;
            }
            riskChanged = changed;
            if (changed) {
                lastRiskState = zHasRisk;
                setScanResult(new RiskScanTask(context, this, !zHasRisk, ""));
            }
        }
    }

    @Override
    public RiskDialogWrapper createAction() {
        // Stores the dialog in action as well as returning it. Fix opens the main activity, and exit runs
        // ExitAppAction, whose run does nothing.
        return action = new RiskDialogWrapper(context, getTitleText(), getDescriptionText(), getFixButtonText(), createFixAction(), getExitButtonText(), createExitAction(), getRiskLevel());
    }

    @Override
    public SecondaryHomeRiskDialog createDialog(Context context) {
        // No secondary-home dialog is made for this item; callers get null.
        return null;
    }

    private final boolean hasPrivacyRisk() {
        return MibeDexHelp.INSTANCE.isSandboxEnabled();
    }

    @Override
    public String getName() {
        String simpleName = ForwardingSecureItem.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "getSimpleName(...)");
        return simpleName;
    }

    @Override
    public int getPriority() {
        return 401;
    }

    @Override
    public int getRiskLevel() {
        // This level also goes into the dialog built in createAction and into both event reports.
        return 5;
    }

    private final String getTitleText() {
        String string = context.getResources().getString(ResourceIds.forwardingTitle);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    private final String getDescriptionText() {
        String string = context.getResources().getString(ResourceIds.forwardingDescription);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    private final String getFixButtonText() {
        String string = context.getResources().getString(ResourceIds.fixRiskButton);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    private final String getExitButtonText() {
        String string = context.getResources().getString(ResourceIds.exitAppButton);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    private final RiskDialogWrapper.RiskAction createFixAction() {
        // Fix choice: running it goes through fixRisk to startMainActivity, which the item gets
        // from its superclass.
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.FIX_RISK) {
            @Override
            public void run() {
                ForwardingSecureItem.fixRisk(ForwardingSecureItem.this);
            }
        };
    }

    public static final void fixRisk(ForwardingSecureItem ss) {
        ss.startMainActivity();
    }

    private final RiskDialogWrapper.RiskAction createExitAction() {
        return new ExitAppAction(RiskDialogWrapper.RiskChoice.EXIT_APP);
    }

    /**
     * Static entry used by RiskScanCallback to open the call-forwarding screen.
     */
    public static final void launchPhoneSettings(ForwardingSecureItem ss) {
        ss.startPhoneActivity();
    }

    @Override
    public String getKey() {
        // Fixed key, unlike getName, which returns the class's simple name.
        return "shield";
    }

    /**
     * Holds no members. The constructor taking a DefaultConstructorMarker delegates to the private
     * one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
