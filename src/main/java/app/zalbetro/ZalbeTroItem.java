/*
 * Security item that checks a system setting and the day and week lists from `MibeDexHelp`, then
 * exposes the outcome as a `ScanRiskTask`. The task's texts and its `RiskHandler` click handling
 * read this item's current fields, so they reflect the latest scan. `scanItem` always builds the
 * task on the first call and, on later calls, rebuilds it only when some state changed. When the
 * setting is off, a click opens messaging settings. When the setting is on and a risk exists, a
 * click launches the security guard and reports an event. The dialog's fix action opens the main
 * activity.
 */
package app.zalbetro;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import com.oplus.securepay.scan.MibeDexHelp;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;
import com.oplus.securepay.util.SecurePayLog;

import app.securepay.check.SecurityGuardLauncher;
import event.EventParams;
import event.EventReporter;
import app.securepay.main.AppStatus;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;
import app.securepay.main.RiskDialogWrapper.RiskAction;
import app.securepay.main.RiskDialogWrapper.RiskChoice;
import app.security.SecurityCategory;
import app.security.SecurityItem;

import java.util.ArrayList;

public final class ZalbeTroItem extends SecurityItem {
    public static final Companion instance = new Companion();
    /**
     * Both flags start true and are overwritten on the first `scanItem`.
     */
    private boolean urlCheckerEnabled = true;
    private boolean hasRisk = true;
    /**
     * Refilled from `getSandboxDayTimes` on every refresh; if it is non-empty, the item has a
     * risk.
     */
    private ArrayList privacyApps = new ArrayList();
    /**
     * Refilled from `getSandboxWeekTimes`; it counts as a risk too, but its texts only apply when
     * the day list is empty.
     */
    private ArrayList privacyServices = new ArrayList();
    /**
     * True when the last follow-up scan replaced the scan result.
     */
    private boolean changed;
    private boolean riskChanged;

    /**
     * Its `run` does nothing, so choosing exit performs no work in this class.
     */
    public static final class ExitAction extends RiskAction {
        ExitAction(RiskChoice riskChoice) {
            super(riskChoice);
        }

        @Override
        public void run() {
        }
    }

    private final class RiskHandler extends ScanItemBase {
        public RiskHandler(Context context, SecurityItem securityItem) {
            super(context, securityItem);
        }

        /**
         * The disabled setting takes priority: the user is sent to messaging settings even when a
         * risk exists. With the setting on and no risk, a click does nothing. The event carries
         * flag 1 next to risk level 2.
         */
        @Override
        public void onScanResult(Object obj, Context context, int i) {
            if (!ZalbeTroItem.this.urlCheckerEnabled) {
                ZalbeTroItem.this.startMessagingSettings();
            } else if (ZalbeTroItem.this.hasRisk) {
                SecurityGuardLauncher.startSecurityGuard(this.context);
                EventReporter.report(this.context, "event_scan_smart_risk_action", EventParams.createWithFlag(ZalbeTroItem.this.getRiskLevel(), 1));
            }
        }

        @Override
        public String getSummary() {
            // The order is: setting off, then no risk (empty string), then the generic risk
            // summary.
            if (!ZalbeTroItem.this.urlCheckerEnabled) {
                String string = this.context.getResources().getString(ResourceIds.urlCheckerOffItemSummary);
                return string;
            } else if (!ZalbeTroItem.this.hasRisk) {
                return "";
            } else {
                String string = this.context.getResources().getString(ResourceIds.riskItemSummary);
                return string;
            }
        }

        @Override
        public String getTitle() {
            return "";
        }
    }

    public final class ScanRiskTask extends ScanTypeBase {
        public ScanRiskTask(Context context, SecurityItem securityItem, boolean z, Object obj) {
            super(context, securityItem, z, obj);
        }

        @Override
        protected ScanItemBase createScanItem(SecurityItem securityItem) {
            return new RiskHandler(this.context, securityItem);
        }

        @Override
        public String getDisplayName() {
            // The day list wins over the week list; if both are empty, the name is an empty
            // string.
            if (!ZalbeTroItem.this.privacyApps.isEmpty()) {
                String string = this.context.getResources().getString(ResourceIds.privacyAppsTitle);
                return string;
            } else if (!ZalbeTroItem.this.privacyServices.isEmpty()) {
                String string2 = this.context.getResources().getString(ResourceIds.privacyServicesTitle);
                return string2;
            } else {
                return "";
            }
        }

        @Override
        public String getDetailText() {
            if (!ZalbeTroItem.this.urlCheckerEnabled) {
                String string = this.context.getResources().getString(ResourceIds.urlCheckerOffDetail);
                return string;
            }
            return "";
        }

        @Override
        public String getActionText() {
            String string = this.context.getResources().getString(ResourceIds.scanActionText);
            return string;
        }

        @Override
        public String getTitleText() {
            // Same precedence as `getDisplayName`, except the setting-off title is checked first.
            if (!ZalbeTroItem.this.urlCheckerEnabled) {
                String string = this.context.getResources().getString(ResourceIds.urlCheckerOffTitle);
                return string;
            } else if (!ZalbeTroItem.this.privacyApps.isEmpty()) {
                String string2 = this.context.getResources().getString(ResourceIds.privacyAppsTitle);
                return string2;
            } else if (!ZalbeTroItem.this.privacyServices.isEmpty()) {
                String string3 = this.context.getResources().getString(ResourceIds.privacyServicesTitle);
                return string3;
            } else {
                return "";
            }
        }
    }

    @Override
    public boolean isNordeVia() {
        return true;
    }

    @Override
    public boolean isShowable() {
        return false;
    }

    @Override
    public int getPriority() {
        return 201;
    }

    @Override
    public int getRiskLevel() {
        return 2;
    }

    public ZalbeTroItem(Context context, SecurityCategory securityCategory) {
        super(context, securityCategory);
    }

    @Override
    public String getKey() {
        return "shield";
    }

    @Override
    public void resetItems() {
    }

    @Override
    public void initItems() {
    }

    @Override
    public void scanItem() {
        // A null result means the first scan, which always creates a task. Its boolean is true
        // only when the setting is enabled and both lists are empty.
        if (getScanResult() == null) {
            this.urlCheckerEnabled = checkUrlCheckerEnabled();
            this.hasRisk = refreshRiskState();
            // `changed` is reset here regardless of the `riskChanged` value that
            // `refreshRiskState` just computed.
            this.changed = false;
            if (this.hasRisk) {
                // Reported only on the first scan and only when a risk is present.
                EventReporter.report(this.context, "event_scan_smart_risk_action", EventParams.create(getRiskLevel()));
            }
            setScanResult(new ScanRiskTask(this.context, this, this.urlCheckerEnabled && !this.hasRisk, ""));
            // Blocks the calling thread for `getDuration()` milliseconds.
            SystemClock.sleep(getDuration());
            return;
        }
        // Both values are read fresh before the comparison. The lists are overwritten in the
        // process, so the old state survives only in `urlCheckerEnabled` and `hasRisk`.
        boolean checkUrlCheckerEnabled = checkUrlCheckerEnabled();
        boolean refreshRiskState = refreshRiskState();
        // The result is rebuilt if either flag flipped or `riskChanged` is set. Example: the day
        // list empties while the week list stays non-empty. `hasRisk` stays true, but
        // `riskChanged` is true, so the task is rebuilt and its titles switch from day texts to
        // week texts.
        this.changed = (this.urlCheckerEnabled == checkUrlCheckerEnabled && this.hasRisk == refreshRiskState && !this.riskChanged) ? false : true;
        // With unchanged state, the existing task object is kept.
        if (this.changed) {
            this.urlCheckerEnabled = checkUrlCheckerEnabled;
            this.hasRisk = refreshRiskState;
            boolean z = checkUrlCheckerEnabled && !refreshRiskState;
            setScanResult(new ScanRiskTask(this.context, this, z, ""));
        }
    }

    @Override
    public RiskDialogWrapper createAction() {
        // Built from the current fields, so it shows the latest scan. It is also stored in
        // `action`.
        RiskDialogWrapper riskDialogWrapper = new RiskDialogWrapper(this.context, getTitle(), getSummary(), getMessage(), createFixAction(), getButtonText(), createExitAction(), getRiskLevel());
        this.action = riskDialogWrapper;
        return riskDialogWrapper;
    }

    @Override
    public SecondaryHomeRiskDialog createDialog(Context context) {
        return null;
    }

    @Override
    public String getName() {
        String simpleName = ZalbeTroItem.class.getSimpleName();
        return simpleName;
    }

    private final boolean checkUrlCheckerEnabled() {
        boolean z = true;
        // An absent setting reads as -1.
        int i = Settings.System.getInt(this.context.getContentResolver(), "switch_key_url_checker", -1);
        SecurePayLog.debugTagged("ZalbeTroItem", "enable: " + i);
        int state = AppStatus.getState();
        // The checker counts as enabled if the setting is 1, or if the app state is -1 or 2. For
        // example, setting 0 with state 2 still yields true.
        if (i != 1 && state != -1 && state != 2) {
            z = false;
        }
        return z;
    }

    private final RiskAction createExitAction() {
        RiskChoice riskChoice = RiskChoice.EXIT_APP;
        return new ExitAction(riskChoice);
    }

    private final RiskAction createFixAction() {
        RiskChoice riskChoice = RiskChoice.FIX_RISK;
        // Choosing fix hands off to `startMainActivity`.
        return new RiskDialogWrapper.RiskAction(riskChoice) {
            @Override
            public void run() {
                ZalbeTroItem.this.startMainActivity();
            }
        };
    }

    private final boolean refreshRiskState() {
        boolean z = true;
        // Set when the day list switches between empty and non-empty since the last scan
        this.riskChanged = (this.privacyApps.isEmpty() && !MibeDexHelp.INSTANCE.getSandboxDayTimes().isEmpty())
                || (!this.privacyApps.isEmpty() && MibeDexHelp.INSTANCE.getSandboxDayTimes().isEmpty());
        // `riskChanged` must be computed before this clear, because it compares the old day list.
        // Clearing first means no earlier entries carry over.
        this.privacyApps.clear();
        this.privacyServices.clear();
        this.privacyApps.addAll(MibeDexHelp.INSTANCE.getSandboxDayTimes());
        this.privacyServices.addAll(MibeDexHelp.INSTANCE.getSandboxWeekTimes());
        // A risk exists when either list is non-empty.
        if (this.privacyApps.isEmpty() && this.privacyServices.isEmpty()) {
            z = false;
        }
        return z;
    }

    private final String getTitle() {
        String string = this.context.getResources().getString(ResourceIds.dialogTitle);
        return string;
    }

    private final String getSummary() {
        // The week summary appears only when the setting is on and the day list is empty; if both
        // lists are empty, the result is an empty string.
        if (!this.urlCheckerEnabled) {
            String string = this.context.getResources().getString(ResourceIds.urlCheckerOffSummary);
            return string;
        } else if (!this.privacyApps.isEmpty()) {
            String string2 = this.context.getResources().getString(ResourceIds.privacyAppsSummary);
            return string2;
        } else if (this.privacyServices.isEmpty()) {
            return "";
        } else {
            String string3 = this.context.getResources().getString(ResourceIds.privacyServicesSummary);
            return string3;
        }
    }

    private final String getButtonText() {
        String string = this.context.getResources().getString(ResourceIds.dialogButtonText);
        return string;
    }

    private final String getMessage() {
        String string = this.context.getResources().getString(ResourceIds.dialogMessage);
        return string;
    }

    /**
     * The activity is launched by action and package. `FLAG_ACTIVITY_NEW_TASK` lets
     * `startActivity` work from a non-activity context. Any failure, such as no matching activity,
     * is logged and not rethrown.
     */
    private final void startMessagingSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.oplus.mms.activity.MessagingPreferenceBasicActivity");
            intent.setPackage("com.android.mms");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Throwable th) {
            SecurePayLog.errorTagged("ZalbeTroItem", "startWebCheckerServiceActivity " + th.getMessage());
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
