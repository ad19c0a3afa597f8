/*
 * Checks whether the default SMS app is com.android.mms and offers to make it so. scanItem reads
 * the default package and stores a DefaultSmsScanTask, built with the match result, as the scan
 * result. When that task is not prebuilt, it records an untreated risk under a null key, then
 * waits out the scan duration. SmsFixTask.onScanResult broadcasts a set-default request and marks
 * that same null key fixed. createAction and createDialog build two dialog forms with the same
 * texts, a fix action and an empty exit action.
 */
package app.scan;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Telephony;

import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;

import kotlin.Pair;

import java.util.HashMap;

import app.securepay.check.SecurePayActions;
import app.securepay.main.AppStatus;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;
import app.security.SecurityCategory;
import app.security.SecurityItem;

import event.EventParams;
import event.EventReporter;

public class DefaultSmsScanItem extends SecurityItem {

    private static final String[] regions = new String[]{"AU", "NZ"};

    public DefaultSmsScanItem(Context context, SecurityCategory category) {
        super(context, category);
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    public void resetItems() {
    }

    @Override
    public void initItems() {
    }

    /**
     * Sets the scan result to null, dropping the task stored by scanItem.
     */
    @Override
    public void onDetach() {
        setScanResult(null);
    }

    /**
     * Auto-fix is offered only when SecurePayUtils reports the feature supported for this context.
     */
    @Override
    public boolean isAutoFixable() {
        return SecurePayUtils.isFeatureSupported(context);
    }

    @Override
    public String getName() {
        return context.getResources().getString(ResourceIds.defaultSmsName);
    }

    @Override
    public String getKey() {
        return "default_sms";
    }

    @Override
    public int getPriority() {
        return 701;
    }

    /**
     * Fixed level 3, passed to the risk event reports, both dialog forms and reportResult.
     */
    @Override
    public int getRiskLevel() {
        return 3;
    }

    /**
     * In WLAN mode the range collapses to {0, 0}; otherwise it spans 900 to 1100.
     */
    @Override
    public int[] getDurationRange() {
        if (isWlanMode()) {
            return new int[]{0, 0};
        }
        return new int[]{900, 1100};
    }

    @Override
    public void scanItem() {
        SecurePayLog.debugTagged("DefaultSms", "doScan, item=" + this);
        // An active item counts as canceled, so the method returns before setting any result.
        if (getActive()) {
            SecurePayLog.debugTagged("DefaultSms", "doScan canceled");
            return;
        }

        // May be null when no default is set; the equals checks below then yield false, so null is
        // treated as a mismatch.
        String defaultSms = Telephony.Sms.getDefaultSmsPackage(context);
        SecurePayLog.debugTagged("DefaultSms", "defaultSms=" + defaultSms);
        // Third argument is true only when the default is exactly com.android.mms; params are
        // null.
        ScanTypeBase range = new DefaultSmsScanTask(context, this, "com.android.mms".equals(defaultSms), null);

        setScanResult(range);

        // A new map replaces earlier states and holds one entry under the null key; SmsFixTask
        // later updates that same null key to FIXED.
        if (!range.isPrebuilt()) {
            riskStates = new HashMap<Object, RiskFixState>();
            riskStates.put(null, RiskFixState.UNTREATED);
        }

        // Blocks the calling thread for getDuration() milliseconds, after the result is already
        // stored.
        SystemClock.sleep(getDuration());


        if (!"com.android.mms".equals(defaultSms)) {
            EventReporter.report(context, "event_id_scan_risk_type", EventParams.forRiskType(getRiskLevel()));
        }
    }

    /**
     * Scan result whose item is a SmsFixTask; getActionText reuses the summary string resource.
     */
    private class DefaultSmsScanTask extends ScanTypeBase {

        public DefaultSmsScanTask(Context context, SecurityItem item, boolean pre, Object params) {
            super(context, item, pre, params);
        }

        @Override
        protected ScanItemBase createScanItem(SecurityItem item) {
            return new SmsFixTask(context, item);
        }

        @Override
        public String getSummary() {
            return context.getResources().getString(ResourceIds.defaultSmsScanSummary);
        }

        @Override
        public String getTitleText() {
            return context.getResources().getString(ResourceIds.defaultSmsScanTitle);
        }

        @Override
        public String getDetailText() {
            return context.getResources().getString(ResourceIds.defaultSmsScanDetail);
        }

        @Override
        public String getActionText() {
            return context.getResources().getString(ResourceIds.defaultSmsScanSummary);
        }
    }

    private class SmsFixTask extends ScanItemBase {

        public SmsFixTask(Context context, SecurityItem parent) {
            super(context, parent);
        }

        @Override
        public String getTitle() {
            return context.getResources().getString(ResourceIds.defaultSmsFixTitle);
        }

        @Override
        public String getSummary() {
            return context.getResources().getString(ResourceIds.defaultSmsFixSummary);
        }

        /**
         * Performs the fix rather than scanning: sends the broadcast, then marks the null-key
         * state FIXED without waiting for any reply, then reports an event with 0 as its last
         * value and a FIX_RISK result.
         */
        @Override
        public void onScanResult(Object arg, Context ctx, int riskLevel) {
            // Broadcast a request to make com.android.mms the default SMS app
            Intent intent = new Intent();
            intent.putExtra("app_type", "sms");
            intent.putExtra("app_pkg", "com.android.mms");

            // The pair's first value becomes the intent action and its second the receiver
            // permission for sendBroadcast; both are cast to String.
            Pair info = SecurePayActions.getSetDefaultAppInfo(context);
            intent.setAction((String) info.getFirst());
            context.sendBroadcast(intent, (String) info.getSecond());


            DefaultSmsScanItem.this.updateRiskState(null, RiskFixState.FIXED);
            EventReporter.report(context, "event_scan_risk",
                    EventParams.forScanRisk(DefaultSmsScanItem.this.getRiskLevel(), AppStatus.getState(), 0));

            // Passes both the riskLevel argument and this item's own level, 3.
            DefaultSmsScanItem.this.reportResult(AppStatus.getState(), riskLevel,
                    DefaultSmsScanItem.this.getDialogTitle(),
                    DefaultSmsScanItem.this.getRiskLevel(), RiskDialogWrapper.RiskChoice.FIX_RISK);
        }
    }

    private String getContent() {
        return context.getResources().getString(ResourceIds.defaultSmsDialogContent);
    }

    private String getNegativeText() {
        return context.getResources().getString(ResourceIds.defaultSmsDialogNegative);
    }

    /**
     * Negative-button action tagged EXIT_APP; its run() does no work of its own.
     */
    private RiskDialogWrapper.RiskAction createExitAction() {
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.EXIT_APP) {
            @Override
            public void run() {

            }
        };
    }

    private String getPositiveText() {
        return context.getResources().getString(ResourceIds.defaultSmsDialogPositive);
    }

    /**
     * Positive-button action tagged FIX_RISK that delegates to fixDefault().
     */
    private RiskDialogWrapper.RiskAction createFixAction() {
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.FIX_RISK) {
            @Override
            public void run() {
                fixDefault();
            }
        };
    }

    private String getDialogTitle() {
        return context.getResources().getString(ResourceIds.defaultSmsDialogTitle);
    }

    /**
     * Stores the new wrapper in the inherited action field, replacing any earlier one, and returns
     * it.
     */
    @Override
    public RiskDialogWrapper createAction() {
        action = new RiskDialogWrapper(context, getDialogTitle(), getContent(),
                getPositiveText(), createFixAction(), getNegativeText(), createExitAction(), getRiskLevel());
        return action;
    }

    /**
     * The dialog is built on the given context, while its texts come from the item's own context
     * field; each call creates fresh action objects.
     */
    @Override
    public SecondaryHomeRiskDialog createDialog(Context context) {
        SecondaryHomeRiskDialog riskDialog = new SecondaryHomeRiskDialog(context);
        riskDialog.setTitle(getDialogTitle());
        riskDialog.setContent(getContent());

        riskDialog.setPositiveBtnText(getPositiveText());
        riskDialog.setNegativeBtnText(getNegativeText());

        riskDialog.setNegativeRunnable(createExitAction());
        riskDialog.setPositiveRunnable(createFixAction());

        riskDialog.setRiskType(getRiskLevel());

        return riskDialog;
    }
}
