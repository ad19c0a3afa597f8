/*
 * Fix step used by both WLAN scan types: it switches Wi-Fi off when it is on and, in some app
 * states, records a fix-risk security event. Its title and summary come from string resources.
 */
package wlan.security;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.security.SecurityItem;
import app.securepay.main.AppStatus;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.util.SecurityEventInserter;

public class WlanDisableScanItem extends ScanItemBase {

    public WlanDisableScanItem(Context context, SecurityItem item) {
        super(context, item);
    }

    @Override
    public void onScanResult(Object obj, Context context, int fromState) {
        WifiManager wifiManager = (WifiManager) this.context.getSystemService("wifi");
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        int state = AppStatus.getState();
        // The event is logged when the global app state is 4 or 6, or when the caller passes
        // fromState 3. Otherwise Wi-Fi is still disabled but nothing is recorded.
        if (state == 4 || state == 6 || fromState == 3) {
            SecurityEventInserter.insertSecurityEvent(this.context, this.context.getResources().getString(ResourceIds.protectionDialogTitle), RiskDialogWrapper.RiskChoice.FIX_RISK, 2, AppStatus.getMessage());
        }
    }

    @Override
    public String getTitle() {
        return this.context.getResources().getString(ResourceIds.disableWlanTitle);
    }

    @Override
    public String getSummary() {
        return this.context.getResources().getString(ResourceIds.disableWlanSummary);
    }
}
