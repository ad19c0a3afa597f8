/*
 * Implements a fraud-risk security item. Each scan reads whether the anti-fraud service is on,
 * refills the risk lists from MibeDexHelp, then publishes a RiskScanItem. The fields
 * serviceEnabled, hasRisks and the three lists are written by scanItem and read by RiskScanItem,
 * RiskScanHandler and the dialog text getters, so every text reflects the latest scan.
 * createAction builds a RiskDialogWrapper from those same getters, so its texts are only current
 * once scanItem has run.
 */
package fraud;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import app.securepay.check.SecurityGuardLauncher;
import event.EventParams;
import event.EventReporter;
import app.securepay.main.RiskDialogWrapper;
import app.securepay.main.RiskDialogWrapper.RiskAction;
import app.securepay.main.RiskDialogWrapper.RiskChoice;
import app.securepay.main.AppStatus;
import app.securepay.main.ResourceIds;
import app.security.SecurityCategory;
import app.security.SecurityItem;

import com.oplus.securepay.scan.MibeDexHelp;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;
import com.oplus.securepay.util.SecurePayLog;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;

public final class FraudRiskItem extends SecurityItem {
    public static final Companion companion = new Companion(null);
    /**
     * Rebuilt by refreshRiskLists on each scan; only whether each list is empty, not its contents,
     * drives the title, summary and message choices below.
     */
    private ArrayList extraRisks = new ArrayList();
    private ArrayList fraudRisks = new ArrayList();
    /**
     * Starts true, so the summary shows the risk tip until the first scan sets it from
     * refreshRiskLists.
     */
    private boolean hasRisks = true;
    /**
     * Set by scanItem: false after the first scan, and on later scans true only when service state
     * or overall risk presence differs from the stored values.
     */
    private boolean riskChanged;
    private ArrayList sandboxRisks = new ArrayList();
    /**
     * Starts true; scanItem overwrites it with isFraudServiceEnabled on the first scan and
     * whenever the state changes.
     */
    private boolean serviceEnabled = true;

    /**
     * Scan entry created by RiskScanItem.createScanItem; its summary and tap handling read the
     * outer item's fields.
     */
    private final class RiskScanHandler extends ScanItemBase {
        public RiskScanHandler(Context context, SecurityItem securityItem) {
            super(context, securityItem);
        }

        @Override
        public void onScanResult(Object obj, Context context, int i) {
            // Only the case of no fraud risks with the service off opens the service screen; every
            // other case launches the security guard and reports the action event with a count of
            // one.
            if (!fraudRisks.isEmpty()) {
                SecurityGuardLauncher.startSecurityGuard(context);
                EventReporter.report(context, "event_scan_smart_risk_action", EventParams.buildWithCount(FraudRiskItem.this.getRiskLevel(), 1));
            } else if (!serviceEnabled) {
                startFraudServiceActivity();
            } else {
                SecurityGuardLauncher.startSecurityGuard(context);
                EventReporter.report(context, "event_scan_smart_risk_action", EventParams.buildWithCount(FraudRiskItem.this.getRiskLevel(), 1));
            }
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getSummary() {
            // Order matters: fraud risks win over a disabled service, and hasRisks covers
            // sandbox-only results. Example: fraud list empty, service on and hasRisks true gives
            // the risk tip; all clear gives an empty string.
            if (!fraudRisks.isEmpty()) {
                return context.getResources().getString(ResourceIds.riskFoundTip);
            }
            if (!serviceEnabled) {
                return context.getResources().getString(ResourceIds.serviceOffTip);
            }
            if (hasRisks) {
                return context.getResources().getString(ResourceIds.riskFoundTip);
            }
            return "";
        }
    }

    public final class RiskScanItem extends ScanTypeBase {
        public RiskScanItem(Context context, SecurityItem securityItem, boolean z, Object obj) {
            super(context, securityItem, z, obj);
        }

        @Override
        protected ScanItemBase createScanItem(SecurityItem securityItem) {
            Context context = this.context;
            return new RiskScanHandler(context, securityItem);
        }

        @Override
        public String getActionText() {
            return context.getResources().getString(ResourceIds.scanAction);
        }

        @Override
        public String getTitleText() {
            // Same precedence as getRiskMessage: fraud risks, then service off, then sandbox
            // risks, then extra risks, else empty.
            if (!fraudRisks.isEmpty()) {
                return context.getResources().getString(ResourceIds.fraudRiskScanTitle);
            }
            if (!serviceEnabled) {
                return context.getResources().getString(ResourceIds.serviceOffScanTitle);
            }
            if (!sandboxRisks.isEmpty()) {
                return context.getResources().getString(ResourceIds.fraudRiskScanTitle);
            }
            if (!extraRisks.isEmpty()) {
                return context.getResources().getString(ResourceIds.extraRiskScanTitle);
            }
            return "";
        }

        @Override
        public String getDetailText() {
            // Detail text appears only while the service is off.
            if (serviceEnabled) {
                return "";
            }
            return context.getResources().getString(ResourceIds.serviceOffDetail);
        }

        @Override
        public String getDisplayName() {
            // Ignores service state: fraud or sandbox risks give the fraud title, and extra risks
            // alone give the extra title.
            if (fraudRisks.isEmpty() && sandboxRisks.isEmpty()) {
                if (extraRisks.isEmpty()) {
                    return "";
                }
                return context.getResources().getString(ResourceIds.extraRiskScanTitle);
            }
            return context.getResources().getString(ResourceIds.fraudRiskScanTitle);
        }
    }

    /**
     * Dialog action for the exit choice; run has an empty body, so choosing it triggers nothing
     * from this class.
     */
    public static final class ExitAction extends RiskAction {
        ExitAction(RiskChoice riskChoice) {
            super(riskChoice);
        }

        @Override
        public void run() {
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public void onAttach() {
    }

    public void onResume() {
    }

    /**
     * Opens the anti-harassment screen of a fixed external package in a new task, so a
     * non-activity context can start it. Any failure, such as the package being absent, is logged
     * and swallowed.
     */
    private final void startFraudServiceActivity() {
        try {
            Intent intent = new Intent();
            intent.setAction("oplus.intent.action.anti.harassment");
            intent.setPackage("com.oplus.blacklistapp");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable th) {
            SecurePayLog.errorTagged("FraudSecureItem", "startFraudServiceActivity " + th.getMessage());
        }
    }

    public FraudRiskItem(Context context, SecurityCategory securityCategory) {
        super(context, securityCategory);
    }

    private final boolean isFraudServiceEnabled() {
        boolean z = true;
        // The default is -1, so a missing setting never equals 1. The service counts as enabled if
        // the setting is 1 or AppStatus reports -1 or 2; for example, setting 0 with state 2 still
        // returns true.
        int state = Settings.Global.getInt(context.getContentResolver(), "national_anti_fraud_service_enabled", -1);
        int state2 = AppStatus.getState();
        if (!(state == 1 || state2 == -1 || state2 == 2)) {
            z = false;
        }
        return z;
    }

    /**
     * Clears all three lists before refilling so repeated scans do not accumulate entries.
     * Call-day times go to sandboxRisks and SMS-day times go to fraudRisks. Returns true if any
     * list is non-empty.
     */
    private final boolean refreshRiskLists() {
        this.sandboxRisks.clear();
        this.extraRisks.clear();
        this.fraudRisks.clear();
        ArrayList arrayList = this.sandboxRisks;
        MibeDexHelp mibeDexHelp = MibeDexHelp.INSTANCE;
        arrayList.addAll(mibeDexHelp.getCallDayTimes());
        this.fraudRisks.addAll(mibeDexHelp.getSmsDayTimes());
        if (this.fraudRisks.isEmpty()) {
            if (this.sandboxRisks.isEmpty()) {
                if (this.extraRisks.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public RiskDialogWrapper createAction() {
        // Stores the dialog in the inherited action field and also returns it. The texts are read
        // at call time, so a later scan does not change a dialog that already exists.
        this.action = new RiskDialogWrapper(context, getTitleText(), getRiskMessage(), getActionText(), createFixAction(), getIntroText(), createExitAction(), getRiskLevel());
        return this.action;
    }

    @Override
    public String getName() {
        String simpleName = FraudRiskItem.class.getSimpleName();
        return simpleName;
    }

    @Override
    public int getPriority() {
        return 101;
    }

    @Override
    public int getRiskLevel() {
        return 1;
    }

    @Override
    public String getKey() {
        return "shield";
    }

    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isShowable() {
        // Returns false regardless of scan results.
        return false;
    }

    private final RiskAction createFixAction() {
        // The fix choice starts the main activity through the inherited startMainActivity.
        return new RiskAction(RiskChoice.FIX_RISK) {
            @Override
            public void run() {
                FraudRiskItem.this.startMainActivity();
            }
        };
    }

    private final RiskAction createExitAction() {
        return new ExitAction(RiskChoice.EXIT_APP);
    }

    private final String getActionText() {
        String string = this.context.getResources().getString(ResourceIds.riskAction);
        return string;
    }

    private final String getIntroText() {
        String string = this.context.getResources().getString(ResourceIds.riskIntro);
        return string;
    }

    @Override
    public SecondaryHomeRiskDialog createDialog(Context context) {
        // Returns null: this item supplies no secondary-home dialog.
        return null;
    }

    private final String getRiskMessage() {
        // Precedence: fraud risks, disabled service, sandbox risks, extra risks. For example,
        // service off with only sandbox risks yields the service-off message.
        if (!fraudRisks.isEmpty()) {
            return this.context.getResources().getString(ResourceIds.fraudRiskMessage);
        }
        if (!serviceEnabled) {
            return this.context.getResources().getString(ResourceIds.fraudServiceOffMessage);
        }
        if (!sandboxRisks.isEmpty()) {
            return this.context.getResources().getString(ResourceIds.fraudRiskMessage);
        }
        if (!extraRisks.isEmpty()) {
            return this.context.getResources().getString(ResourceIds.extraRiskMessage);
        }
        return "";
    }

    private final String getTitleText() {
        String string = this.context.getResources().getString(ResourceIds.fraudRiskTitle);
        return string;
    }

    @Override
    public void scanItem() {
        // The first scan always stores a result. The flag passed to RiskScanItem is true only when
        // the service is on and no risks were found; for example, service on with one SMS entry
        // passes false.
        if (getScanResult() == null) {
            this.serviceEnabled = isFraudServiceEnabled();
            this.hasRisks = refreshRiskLists();
            this.riskChanged = false;
            setScanResult(new RiskScanItem(context, this, this.serviceEnabled && !this.hasRisks, ""));
            // Blocks the calling thread for getDuration milliseconds after publishing the result.
            SystemClock.sleep(getDuration());
            if (this.hasRisks) {
                // The event is reported only on the first scan, and only when risks exist.
                EventReporter.report(context, "event_scan_smart_risk_action", EventParams.build(getRiskLevel()));
            }
        } else {
            // Rebuild the result only when the service state or the risk lists changed
            boolean isFraudServiceEnabled = isFraudServiceEnabled();
            boolean refreshRiskLists = refreshRiskLists();
            // Compares only service state and overall risk presence, so new list contents that
            // leave hasRisks unchanged do not rebuild. Example: stored true/false and now
            // true/true sets riskChanged and rebuilds with false.
            this.riskChanged = this.serviceEnabled != isFraudServiceEnabled || this.hasRisks != refreshRiskLists;
            if (this.riskChanged) {
                this.serviceEnabled = isFraudServiceEnabled;
                this.hasRisks = refreshRiskLists;
                setScanResult(new RiskScanItem(context, this, isFraudServiceEnabled && !refreshRiskLists, ""));
            }
        }
    }
}
