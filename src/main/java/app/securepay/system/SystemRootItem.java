/*
 * Root-risk entry of the security scan: scanItem builds a RootScanTask as the scan result, records
 * an UNTREATED state when that task is not prebuilt, then blocks for the item's scan duration. The
 * same resource strings feed both risk UIs, the RiskDialogWrapper from createAction and the
 * SecondaryHomeRiskDialog from createDialog, and each one's positive button runs fixDefault.
 * RootScanTask supplies RootSettingsAction as its scan entry, and that entry opens an activity
 * named by SecurePayActions.getOtaInfo.
 */
package app.securepay.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.securepay.check.SecurePayActions;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;
import app.security.SecurityCategory;
import app.security.SecurityItem;

import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;
import com.oplus.securepay.util.SecurePayLog;

import event.EventParams;
import event.EventReporter;

import kotlin.Pair;

import java.util.HashMap;

public class SystemRootItem extends SecurityItem {
    public SystemRootItem(Context context, SecurityCategory securityCategory) {
        super(context, securityCategory);
    }

    private String getContentText() {
        return this.context.getResources().getString(ResourceIds.rootRiskContent);
    }

    private String getNegativeButtonText() {
        return this.context.getResources().getString(ResourceIds.rootRiskNegativeButton);
    }

    /**
     * Builds a new action on each call with the EXIT_APP choice; its run body is empty, so it
     * carries only that choice tag.
     */
    private RiskDialogWrapper.RiskAction createExitAction() {
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.EXIT_APP) {

            @Override
            public void run() {
            }
        };
    }

    private String getPositiveButtonText() {
        return this.context.getResources().getString(ResourceIds.rootRiskPositiveButton);
    }

    /**
     * The FIX_RISK action calls back into this item's fixDefault through the outer instance, so
     * each dialog button acts on the item that built it.
     */
    private RiskDialogWrapper.RiskAction createFixAction() {
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.FIX_RISK) {

            @Override
            public void run() {
                SystemRootItem.this.fixDefault();
            }
        };
    }

    private String getTitle() {
        return this.context.getResources().getString(ResourceIds.rootRiskTitle);
    }

    @Override
    public boolean isShowable() {
        return true;
    }

    public void onAttach() {
    }

    public void onStop() {
    }

    /**
     * Returning false means scanItem builds the task with safe set to true and never reaches the
     * risk-type event report.
     */
    public static boolean shouldSkipScan() {
        return false;
    }

    /**
     * Runs on a worker thread because of the sleep below; an item that is already active returns
     * at once without touching the scan result or risk states.
     */
    @Override
    public void scanItem() {
        SecurePayLog.debugTagged("SystemRoot", "doScan, item=" + this);
        if (getActive()) {
            SecurePayLog.debugTagged("SystemRoot", "doScan canceled");
            return;
        }
        boolean shouldSkipScan = shouldSkipScan();
        RootScanTask rootScanTask = new RootScanTask(this.context, this, !shouldSkipScan, null);
        setScanResult(rootScanTask);
        // The risk map is rebuilt only for a non-prebuilt task and holds one entry, UNTREATED,
        // under the null key; a prebuilt task leaves riskStates as it was.
        if (!rootScanTask.isPrebuilt()) {
            this.riskStates = new HashMap();
            this.riskStates.put(null, RiskFixState.UNTREATED);
        }
        // This blocks the calling thread for the item's scan duration, so scanItem must not run on
        // the main thread.
        SystemClock.sleep(getDuration());
        // This report is sent after the sleep and only when the scan was skipped, tagged with
        // getRiskLevel, which is 0 here.
        if (shouldSkipScan) {
            EventReporter.report(this.context, "event_id_scan_risk_type", EventParams.fromRiskType(getRiskLevel()));
        }
    }

    /**
     * Stores the wrapper in the inherited action field as well as returning it, so each call
     * replaces the stored dialog.
     */
    @Override
    public RiskDialogWrapper createAction() {
        this.action = new RiskDialogWrapper(this.context, getTitle(), getContentText(), getPositiveButtonText(), createFixAction(), getNegativeButtonText(), createExitAction(), getRiskLevel());
        return this.action;
    }

    @Override
    public SecondaryHomeRiskDialog createDialog(Context context) {
        SecondaryHomeRiskDialog secondaryHomeRiskDialog = new SecondaryHomeRiskDialog(context);
        secondaryHomeRiskDialog.setTitle(getTitle());
        secondaryHomeRiskDialog.setContent(getContentText());
        secondaryHomeRiskDialog.setPositiveBtnText(getPositiveButtonText());
        secondaryHomeRiskDialog.setNegativeBtnText(getNegativeButtonText());
        secondaryHomeRiskDialog.setNegativeRunnable(createExitAction());
        secondaryHomeRiskDialog.setPositiveRunnable(createFixAction());
        secondaryHomeRiskDialog.setRiskType(getRiskLevel());
        return secondaryHomeRiskDialog;
    }

    @Override
    public String getName() {
        return this.context.getResources().getString(ResourceIds.rootItemName);
    }

    /**
     * Priority 502, one above UsbScanItem's 501.
     */
    @Override
    public int getPriority() {
        return 502;
    }

    @Override
    public int getRiskLevel() {
        return 0;
    }

    @Override
    public String getKey() {
        return "root";
    }

    /**
     * Returns [0, 0] when isWlanMode is true and [1000, 1300] otherwise; scanItem sleeps for
     * getDuration, so WLAN mode gives a scan with no delay.
     */
    @Override
    public int[] getDurationRange() {
        return isWlanMode() ? new int[]{0, 0} : new int[]{1000, 1300};
    }

    private static class RootSettingsAction extends ScanItemBase {
        public RootSettingsAction(Context context, SecurityItem securityItem) {
            super(context, securityItem);
        }

        @Override
        public String getTitle() {
            return this.context.getResources().getString(ResourceIds.rootFixTitle);
        }

        @Override
        public String getSummary() {
            return this.context.getResources().getString(ResourceIds.rootFixSummary);
        }

        /**
         * Starts an activity whose action and package come from the pair returned by getOtaInfo,
         * first then second; the method ignores its item, context and source arguments.
         */
        @Override
        public void onScanResult(Object item, Context context, int source) {
            try {
                Intent intent = new Intent();
                Pair otaInfo = SecurePayActions.getOtaInfo(this.context);
                intent.setAction((String) otaInfo.getFirst());
                intent.setPackage((String) otaInfo.getSecond());
                // FLAG_ACTIVITY_NEW_TASK is needed because this.context may not be an Activity,
                // and Android refuses startActivity from a non-Activity context without it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                SecurePayLog.errorTagged("SystemRoot", e.getMessage());
            }
        }
    }

    /**
     * Scan result for the root item; safe is passed through to ScanTypeBase unchanged, and
     * createScanItem supplies a RootSettingsAction bound to the same item.
     */
    public static class RootScanTask extends ScanTypeBase {
        public RootScanTask(Context context, SecurityItem securityItem, boolean safe, Object extra) {
            super(context, securityItem, safe, extra);
        }

        @Override
        protected ScanItemBase createScanItem(SecurityItem securityItem) {
            return new RootSettingsAction(this.context, securityItem);
        }

        @Override
        public String getTitleText() {
            return this.context.getResources().getString(ResourceIds.rootScanTitleText);
        }

        @Override
        public String getDetailText() {
            return this.context.getResources().getString(ResourceIds.rootScanDetailText);
        }

        @Override
        public String getActionText() {
            return this.context.getResources().getString(ResourceIds.rootScanActionText);
        }
    }
}
