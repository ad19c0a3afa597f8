/*
 * Checks whether the connected Wi-Fi network is encrypted and, if it is not, exposes it as a risk
 * that the user can fix or mark as trusted. scanItem builds a WlanTrustManager for the current
 * SSID and reads its trust state into stateOn. checkEncryptionRisk then creates a single scan
 * result, registers the inherited network and trust receivers, and seeds riskStates. The
 * RiskDialogWrapper action and the secondary-home dialog share the same title, text and button
 * actions: the positive button runs fixDefault and the negative one marks the SSID trusted. The
 * scan result is kept until onDetach clears it.
 */
package wlan.security;

import android.content.Context;

import app.security.SecurityCategory;
import app.security.SecurityItem;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;
import com.oplus.securepay.util.SecurePayLog;

import event.EventParams;
import event.EventReporter;

import java.util.HashMap;

public class WlanEncryptionSecurityItem extends WlanProtectionSecurityItem {

    /**
     * Created fresh on each scanItem for the SSID read at that time. It is null until the first
     * scan; until then trust actions do nothing and hasPendingFix reports false.
     */
    private WlanTrustManager wlanTrust;

    /**
     * Mirrors whether the current SSID is trusted. scanItem refreshes it and toggleWlanTrust flips
     * it.
     */
    private boolean stateOn;

    private String getContent() {
        return this.context.getResources().getString(ResourceIds.encryptionDialogContent);
    }

    private RiskDialogWrapper.RiskAction getNegativeRunnable() {
        // Trust choice: stores the current SSID in the trusted list and broadcasts the change. It
        // does nothing if no scan has run yet.
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.TRUST) {
            @Override
            public void run() {
                if (WlanEncryptionSecurityItem.this.wlanTrust != null) {
                    WlanEncryptionSecurityItem.this.wlanTrust.onStateToggle(true);
                }
            }
        };
    }

    private String getNegativeText() {
        return this.context.getResources().getString(ResourceIds.encryptionDialogNegative);
    }

    private RiskDialogWrapper.RiskAction getPositiveRunnable() {
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.FIX_RISK) {
            @Override
            public void run() {
                WlanEncryptionSecurityItem.this.fixDefault();
            }
        };
    }

    private String getPositiveText() {
        return this.context.getResources().getString(ResourceIds.encryptionDialogPositive);
    }

    private String getTitle() {
        return this.context.getResources().getString(ResourceIds.encryptionDialogTitle);
    }

    /**
     * Scan result type for this item; its fix step is WlanDisableScanItem, which turns Wi-Fi off.
     */
    private static class WlanEncryptionScanItem extends ScanTypeBase {

        public WlanEncryptionScanItem(Context context, SecurityItem item, boolean isStaticItem, Object obj) {
            super(context, item, isStaticItem, obj);
        }

        @Override // com.oplus.securepay.scan.ScanTypeBase
        protected ScanItemBase createScanItem(SecurityItem item) {
            return new WlanDisableScanItem(this.context, item);
        }

        @Override // com.oplus.securepay.scan.ScanTypeBase
        public String getActionText() {
            return this.context.getResources().getString(ResourceIds.encryptionScanAction);
        }

        @Override // com.oplus.securepay.scan.ScanTypeBase
        public String getDetailText() {
            return this.context.getResources().getString(ResourceIds.encryptionScanDetail);
        }

        @Override // com.oplus.securepay.scan.ScanTypeBase
        public String getTitleText() {
            return this.context.getResources().getString(ResourceIds.encryptionScanTitle);
        }
    }

    public WlanEncryptionSecurityItem(Context context, SecurityCategory category) {
        super(context, category);
        this.stateOn = false;
    }

    /**
     * z is the encryption result from scanItem, passed on as the scan type's isStaticItem flag.
     * Only the first call after construction or onDetach builds a result; later calls return
     * early, so repeated scans keep the first result.
     */
    private void checkEncryptionRisk(boolean z) {
        if (getScanResult() != null) {
            SecurePayLog.debugTagged("WlanEncryption", "has set scan result");
            return;
        }
        WlanEncryptionScanItem scanItem = new WlanEncryptionScanItem(this.context, this, z, null);
        setScanResult(scanItem);
        if (!scanItem.isPrebuilt()) {
            registerReceivers();
            // The risk state starts as UNTREATED under a null key, the same key onNetworkChanged
            // passes to updateRiskState.
            this.riskStates = new HashMap();
            this.riskStates.put(null, RiskFixState.UNTREATED);
        }
        // The scan-risk event is reported only for an unencrypted network, and it carries this
        // item's risk level of 23.
        if (!z) {
            Context context = this.context;
            EventReporter.report(context, "event_id_scan_risk_type", EventParams.ofRiskLevel(getRiskLevel()));
        }
    }

    private void setTrustState(boolean z) {
        WlanTrustManager trustManager = this.wlanTrust;
        if (trustManager != null) {
            trustManager.onStateToggle(z);
        }
        Context context = this.context;
        // true ^ z is !z, so trusting reports 0 and untrusting reports 1 as the second value.
        EventReporter.report(context, "event_wlan_trust", EventParams.ofTrustState(0, true ^ z ? 1 : 0));
    }

    @Override
    public void scanItem() {
        // While the item is active the rescan is skipped, leaving the previous trust manager and
        // stateOn in place.
        if (getActive()) {
            return;
        }
        String ssid = WlanEncryptionUtil.getSsid(this.context);
        this.wlanTrust = new WlanTrustManager(this.context, ssid);
        // stateOn must be set after wlanTrust is replaced, because hasPendingFix reads the new
        // manager's stored trust for this SSID.
        this.stateOn = hasPendingFix();
        boolean isEncrypted = WlanEncryptionUtil.isEncrypted(this.context);
        SecurePayLog.debugTagged("WlanEncryption", "doScan, isEncrypted=" + isEncrypted + " , stateOn = " + this.stateOn);
        checkEncryptionRisk(isEncrypted);
    }

    @Override
    public RiskDialogWrapper createAction() {
        this.action = new RiskDialogWrapper(this.context, getTitle(), getContent(), getPositiveText(), getPositiveRunnable(), getNegativeText(), getNegativeRunnable(), getRiskType());
        return this.action;
    }

    @Override
    public SecondaryHomeRiskDialog createDialog(Context context) {
        SecondaryHomeRiskDialog secondaryHomeRiskDialog = new SecondaryHomeRiskDialog(context);
        secondaryHomeRiskDialog.setTitle(getTitle());
        secondaryHomeRiskDialog.setContent(getContent());
        secondaryHomeRiskDialog.setPositiveBtnText(getPositiveText());
        secondaryHomeRiskDialog.setNegativeBtnText(getNegativeText());
        secondaryHomeRiskDialog.setNegativeRunnable(getNegativeRunnable());
        secondaryHomeRiskDialog.setPositiveRunnable(getPositiveRunnable());
        secondaryHomeRiskDialog.setRiskType(getRiskType());
        return secondaryHomeRiskDialog;
    }

    @Override
    public int[] getDurationRange() {
        return new int[]{600, 800};
    }

    @Override
    public String getKey() {
        return "encryption";
    }

    @Override
    public String getName() {
        return this.context.getResources().getString(ResourceIds.encryptionItemName);
    }

    @Override
    public int getPriority() {
        return 601;
    }

    @Override
    public int getRiskLevel() {
        return 23;
    }

    @Override // wlan.security.WlanProtectionSecurityItem
    protected int getRiskType() {
        return 20;
    }

    /**
     * Reports whether the current SSID is in the stored trusted list, not whether a fix is
     * waiting. It returns false before the first scan.
     */
    @Override
    public boolean hasPendingFix() {
        WlanTrustManager trustManager = this.wlanTrust;
        if (trustManager != null) {
            return trustManager.isTrusted();
        }
        return false;
    }

    /**
     * Returning true makes the base class register the trust broadcast receiver, so trust toggles
     * reach updateTrustState.
     */
    @Override
    public boolean isCloudFixable() {
        return true;
    }

    @Override
    public boolean isNordeVia() {
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    /**
     * Flips the cached flag instead of re-reading storage, so scanItem must have set stateOn first.
     */
    public void toggleWlanTrust() {
        this.stateOn = !this.stateOn;
        setTrustState(this.stateOn);
    }
}
