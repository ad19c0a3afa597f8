/*
 * WLAN security category that holds one encryption item and folds several risk items into one
 * summary item. getRiskItems creates that summary the first time it is needed, marked by risk type
 * -1, and adds it to the item list so that findSummaryItem reuses it later. getSafeItems hides the
 * summary from the safe list.
 */
package wlan.security;

import android.content.Context;

import app.security.SecurityCategory;
import app.security.SecurityItem;
import app.securepay.main.DrawableIds;
import app.securepay.main.ResourceIds;
import com.oplus.securepay.util.SecurePayLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WlanSecurityManager extends SecurityCategory {
    public WlanSecurityManager(Context application) {
        super(application);
    }

    /**
     * Concatenates the sorted risk levels as decimal digits and parses the result: levels 23 and
     * 23 give 2323. If the digits overflow an int or the list is empty, the parse fails and 2 is
     * kept.
     */
    private int computeStatisType(List<Integer> list) {
        int i = 2;
        StringBuilder sb = new StringBuilder();
        for (Integer num : list) {
            sb.append(num.intValue());
        }
        try {
            i = Integer.parseInt(sb.toString());
        } catch (NumberFormatException e) {
            SecurePayLog.errorTagged("WlanSecurity", e.getMessage());
        }
        SecurePayLog.debugTagged("WlanSecurity", "statisType=" + i);
        return i;
    }

    private WlanSummarySecurityItem findSummaryItem() {
        // Every item added in this class is a WlanProtectionSecurityItem, so the cast holds for
        // them. The first item with risk type -1 is the summary.
        for (SecurityItem item : (List<SecurityItem>) this.items) {
            WlanProtectionSecurityItem item2 = (WlanProtectionSecurityItem) item;
            if (item2.getRiskType() == -1) {
                return (WlanSummarySecurityItem) item2;
            }
        }
        return null;
    }

    @Override
    protected void initItems() {
        this.items.add(new WlanEncryptionSecurityItem(this.context, this));
    }

    protected boolean isMergeable() {
        return false;
    }

    @Override
    public List getRiskItems() {
        List riskItems = super.getRiskItems();
        // Null lists and lists of zero or one item are returned as they are; only two or more
        // risks are merged.
        if (riskItems == null || riskItems.size() <= 1) {
            return riskItems;
        }
        WlanSummarySecurityItem findSummaryItem = findSummaryItem();
        if (findSummaryItem == null) {
            String[] strArr = new String[riskItems.size()];
            ArrayList arrayList = new ArrayList();
            // The detail texts become the summary's title payload, so with at least two entries
            // getTitleText can read indexes 0 and 1.
            for (int i = 0; i < riskItems.size(); i++) {
                strArr[i] = ((SecurityItem) riskItems.get(i)).getScanResult().getDetailText();
                arrayList.add(Integer.valueOf(((SecurityItem) riskItems.get(i)).getRiskLevel()));
            }
            Collections.sort(arrayList);
            findSummaryItem = new WlanSummarySecurityItem(this.context, this, computeStatisType(arrayList));
            findSummaryItem.setScanResult(new WlanSummarySecurityItem.WlanSummaryScanItem(this.context, findSummaryItem, false, strArr));
            // The summary's receivers are registered here, because its scan result is built here
            // rather than by a scan.
            findSummaryItem.registerReceivers();
            this.items.add(findSummaryItem);
        }
        ArrayList arrayList2 = new ArrayList();
        arrayList2.add(findSummaryItem);
        return arrayList2;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.wlanSecurity;
    }

    @Override
    public List getSafeItems() {
        List safeItems = super.getSafeItems();
        if (safeItems.isEmpty()) {
            return safeItems;
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = safeItems.iterator();
        while (it.hasNext()) {
            WlanProtectionSecurityItem item = (WlanProtectionSecurityItem) ((SecurityItem) it.next());
            if (item.getRiskType() != -1) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    @Override
    public String getKey() {
        return this.context.getResources().getString(ResourceIds.wlanCategoryName);
    }

    @Override
    public String getTitle() {
        return "wlan";
    }
}
