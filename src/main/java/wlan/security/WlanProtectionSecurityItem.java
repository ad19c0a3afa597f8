/*
 * Shared base for WLAN risk items: it supplies the protection dialog, listens for network changes
 * and trust broadcasts, and turns them into risk-state updates. registerReceivers and
 * unregisterReceivers check the registered flag, so repeated calls do not register twice. Network
 * callbacks are reposted to the main looper before onNetworkChanged compares the SSID with
 * lastSsid. Subclasses supply getRiskType, and isCloudFixable decides whether the trust receiver
 * is used at all.
 */
package wlan.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.security.SecurityCategory;
import app.security.SecurityItem;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;
import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;
import com.oplus.securepay.util.SecurePayIntents;
import com.oplus.securepay.util.SecurePayLog;

import network.NetworkStateMonitor;

public abstract class WlanProtectionSecurityItem extends SecurityItem {

    /**
     * Reacts only to the local WLAN_TRUST action sent by WlanTrustManager.onStateToggle. It passes
     * the trust extra (false when absent) to updateTrustState, and only when the item is
     * cloud-fixable.
     */
    private BroadcastReceiver trustReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isTrustable = WlanProtectionSecurityItem.this.isCloudFixable();
            if ("local.intent.action.WLAN_TRUST".equals(intent.getAction())) {
                SecurePayLog.debugTagged("WlanProtectionSecurityItem", "LOCAL_ACTION_WLAN_TRUST, item=" + WlanProtectionSecurityItem.this + ", isTrustable=" + isTrustable);
                if (isTrustable) {
                    WlanProtectionSecurityItem.this.updateTrustState(SecurePayIntents.getBooleanExtraSafe(intent, "trust", false));
                }
            }
        }
    };
    /**
     * SSID seen at the last Wi-Fi event; null before the first one and after any non-Wi-Fi event.
     */
    private String lastSsid = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private NetworkStateMonitor.Listener networkCallback;
    private boolean registered;

    private String getContent() {
        return this.context.getResources().getString(ResourceIds.protectionDialogContent);
    }

    private RiskDialogWrapper.RiskAction getNegativeRunnable() {
        // The exit-app choice carries no work of its own here.
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.EXIT_APP) {
            @Override
            public void run() {
            }
        };
    }

    private String getNegativeText() {
        return this.context.getResources().getString(ResourceIds.protectionDialogNegative);
    }

    private RiskDialogWrapper.RiskAction getPositiveRunnable() {
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.FIX_RISK) {
            @Override
            public void run() {
                WlanProtectionSecurityItem.this.fixDefault();
            }
        };
    }

    private String getPositiveText() {
        return this.context.getResources().getString(ResourceIds.protectionDialogPositive);
    }

    private String getTitle() {
        return this.context.getResources().getString(ResourceIds.protectionDialogTitle);
    }

    /**
     * On Wi-Fi, the risk is marked UNTREATED when a non-prebuilt scan result exists and the SSID
     * is either the first one seen or unchanged; a switch to a different SSID is only recorded.
     * Any other network type marks the risk FIXED and forgets the SSID. Example, given such a scan
     * result: events Wi-Fi A, Wi-Fi A, mobile give UNTREATED, UNTREATED, FIXED, with lastSsid A,
     * A, null.
     */
    private void onNetworkChanged(NetworkStateMonitor.NetworkType networkType) {
        if (networkType == NetworkStateMonitor.NetworkType.WIFI) {
            String ssid = WlanEncryptionUtil.getSsid(this.context);
            ScanTypeBase scanItem = getScanResult();
            if (scanItem != null && !scanItem.isPrebuilt() && (this.lastSsid == null || this.lastSsid.equals(ssid))) {
                updateRiskState(null, RiskFixState.UNTREATED);
                SecurePayLog.debugTagged("WlanProtectionSecurityItem", "NETWORK_STATE_CHANGED_ACTION, isSafe = false");
            }
            this.lastSsid = ssid;
            return;
        }
        updateRiskState(null, RiskFixState.FIXED);
        this.lastSsid = null;
    }

    // Handles the network change on the main thread.
    private void postNetworkChange(NetworkStateMonitor.NetworkType networkType) {
        this.handler.post(() -> onNetworkChanged(networkType));
    }

    public WlanProtectionSecurityItem(Context context, SecurityCategory category) {
        super(context, category);
        // The listener is created once so the same instance is passed to both register and
        // unregister.
        this.networkCallback = networkType -> postNetworkChange(networkType);
    }

    public void onAttach() {
    }

    public void onPause() {
    }

    /**
     * Unregisters first, then clears the result so the next scanItem builds a fresh one.
     */
    @Override
    public void onDetach() {
        unregisterReceivers();
        setScanResult(null);
    }

    /**
     * Subclass value that feeds the dialog risk type. -1 marks the summary item, and
     * WlanSecurityManager uses it to find and filter that item.
     */
    protected abstract int getRiskType();

    protected void registerReceivers() {
        // The flag makes repeated calls harmless. It is set before registering, so a failed
        // registration still counts as registered and its error is only logged.
        if (this.registered) {
            return;
        }
        this.registered = true;
        try {
            NetworkStateMonitor.register(this.context, this.networkCallback);
            // The trust receiver is registered only for cloud-fixable items; unregisterReceivers
            // applies the same check so the pair stays matched.
            if (isCloudFixable()) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("local.intent.action.WLAN_TRUST");
                LocalBroadcastManager.getInstance(this.context).registerReceiver(this.trustReceiver, intentFilter);
            }
        } catch (Exception e) {
            SecurePayLog.errorTagged("WlanProtectionSecurityItem", e.getMessage());
        }
    }

    @Override
    public RiskDialogWrapper createAction() {
        this.action = new RiskDialogWrapper(this.context, getTitle(), getContent(), getPositiveText(), getPositiveRunnable(), getNegativeText(), getNegativeRunnable(), getRiskType());
        return this.action;
    }

    protected void unregisterReceivers() {
        if (!this.registered) {
            return;
        }
        this.registered = false;
        try {
            NetworkStateMonitor.unregister(this.context, this.networkCallback);
            if (isCloudFixable()) {
                LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.trustReceiver);
            }
        } catch (Exception e) {
            SecurePayLog.errorTagged("WlanProtectionSecurityItem", e.getMessage());
        }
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
    public int getPriority() {
        return 601;
    }
}
