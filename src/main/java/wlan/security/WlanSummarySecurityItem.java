/*
 * Single risk item shown in place of several WLAN risks. Its scan result and risk level are
 * supplied by WlanSecurityManager when it is created, so scanItem has nothing to do.
 */
package wlan.security;

import android.content.Context;

import app.security.SecurityCategory;
import app.security.SecurityItem;
import app.securepay.main.ResourceIds;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.scan.ScanTypeBase;

public class WlanSummarySecurityItem extends WlanProtectionSecurityItem {

    /**
     * Value from WlanSecurityManager.computeStatisType, returned as the risk level.
     */
    private int securityType;

    public static class WlanSummaryScanItem extends ScanTypeBase {

        public WlanSummaryScanItem(Context context, SecurityItem item, boolean isStaticItem, Object obj) {
            super(context, item, isStaticItem, obj);
        }

        @Override // com.oplus.securepay.scan.ScanTypeBase
        protected ScanItemBase createScanItem(SecurityItem item) {
            return new WlanDisableScanItem(this.context, item);
        }

        @Override // com.oplus.securepay.scan.ScanTypeBase
        public String getActionText() {
            return null;
        }

        @Override // com.oplus.securepay.scan.ScanTypeBase
        public String getDetailText() {
            return this.context.getResources().getString(ResourceIds.summaryDetail);
        }

        /**
         * The payload is the array of detail texts. The first text is trimmed and joined to the
         * second with a resource separator, and a suffix is added when more exist: texts A, B, C
         * give A, the separator, B, then the suffix.
         */
        @Override // com.oplus.securepay.scan.ScanTypeBase
        public String getTitleText() {
            Object payload = getPayload();
            if (payload == null) {
                return null;
            }
            String[] strArr = (String[]) payload;
            String string = this.context.getResources().getString(ResourceIds.summarySeparator);
            String str2 = strArr[0].trim() + string + strArr[1];
            if (strArr.length > 2) {
                str2 = str2 + this.context.getResources().getString(ResourceIds.summaryMoreSuffix);
            }
            return str2;
        }
    }

    public WlanSummarySecurityItem(Context context, SecurityCategory category, int type) {
        super(context, category);
        this.securityType = type;
    }

    @Override
    public void scanItem() {
    }

    @Override
    public String getKey() {
        return "wlan";
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getRiskLevel() {
        return this.securityType;
    }

    /**
     * -1 is the marker WlanSecurityManager uses to find this item and to keep it out of the safe
     * list.
     */
    @Override // wlan.security.WlanProtectionSecurityItem
    protected int getRiskType() {
        return -1;
    }
}
