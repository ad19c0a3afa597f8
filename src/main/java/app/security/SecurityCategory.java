/*
 * Base for a group of security items. A subclass fills items in initItems, and the shared methods
 * answer questions over that list: which items are safe or risky, whether any is trusted or has a
 * pending fix. fixAll runs scanItem on each item. create maps a key string to one concrete
 * category, and setResult attaches the scan manager that items call when their risk state changes.
 */
package app.security;

import android.content.Context;

import app.scan.VerificationCodeScanItem;
import app.securepay.system.SystemScanManager;
import app.zalbetro.ZalbeTroFeature;
import accessibility.risk.ControlledSecurityGroup;
import com.oplus.securepay.category.app.AppCategory;
import com.oplus.securepay.util.SecurePayLog;
import fraud.FraudSecurityModule;
import privacy.risk.PrivacyModule;
import shield.ShieldCategory;
import wlan.security.WlanSecurityManager;

import java.util.ArrayList;
import java.util.List;

public abstract class SecurityCategory {

    protected SecurityScanManager result;
    /**
     * Field initializers run before the constructor body, so this list is already non-null when
     * the constructor calls initItems.
     */
    protected List<SecurityItem> items = new ArrayList<SecurityItem>();
    protected Context context;

    public SecurityCategory(Context context) {
        this.context = context;
        // initItems runs here, before any subclass field initializer or constructor body, so it
        // can rely only on context and items.
        initItems();
    }

    public static SecurityCategory create(Context ctx, String key) {
        SecurityCategory sc = null;
        // An unknown key falls through and returns null; a null key makes the string switch throw
        // NullPointerException.
        switch (key) {
            case "verification_code":
                sc = new VerificationCodeScanItem(ctx);
                break;
            case "shield":
                sc = new ShieldCategory(ctx);
                break;
            case "system":
                sc = new SystemScanManager(ctx);
                break;
            case "privacy":
                sc = new PrivacyModule(ctx);
                break;
            case "app":
                sc = new AppCategory(ctx);
                break;
            case "web":
                sc = new ZalbeTroFeature(ctx);
                break;
            case "wlan":
                sc = new WlanSecurityManager(ctx);
                break;
            case "fraud":
                sc = new FraudSecurityModule(ctx);
                break;
            case "controlled":
                sc = new ControlledSecurityGroup(ctx);
                break;
        }
        return sc;
    }

    protected abstract void initItems();

    protected boolean canFix() {
        return true;
    }

    /**
     * Returns the list itself, so callers that add or remove entries change this category's items.
     */
    public List<SecurityItem> getItems() {
        return this.items;
    }

    /**
     * The category's icon drawable id.
     */
    public abstract int getIconRes();

    public abstract String getTitle();

    public abstract String getKey();

    public List<SecurityItem> getSafeItems() {
        List<SecurityItem> safeItems = new ArrayList<>();
        for (SecurityItem item : items) {
            if (item.isSafe()) {
                safeItems.add(item);
            }
        }
        return safeItems;
    }

    public SecurityScanManager getResult() {
        return this.result;
    }

    /**
     * Looks at pending fixes, not isSafe, and is false for an empty list.
     */
    public boolean hasRisk() {
        boolean risk = false;
        for (SecurityItem item : getItems()) {
            if (item.hasPendingFix()) {
                risk = true;
                break;
            }
        }
        return risk;
    }

    /**
     * An empty list counts as all safe.
     */
    public boolean allSafe() {
        boolean safe = true;
        for (SecurityItem item : getItems()) {
            if (!item.isSafe()) {
                safe = false;
                break;
            }
        }
        return safe;
    }

    public boolean hasTrusted() {
        boolean trusted = false;
        for (SecurityItem item : getItems()) {
            if (item.getTrusted()) {
                trusted = true;
                break;
            }
        }
        return trusted;
    }

    public void fixAll(Context context) {
        // canFix is true here; a subclass can override it to make fixAll do nothing.
        if (!canFix()) return;

        for (SecurityItem item : getItems()) {
            item.scanItem();
        }
    }

    /**
     * Picks items whose isSafe is false and logs each item's state along the way.
     */
    public List<SecurityItem> getRiskItems() {
        List<SecurityItem> riskItems = new ArrayList<SecurityItem>();
        for (SecurityItem item : items) {
            SecurePayLog.debugTagged("SecurityCategory", "pickRiskItems, category=" + getKey() + ", item=" + item + ", safe=" + item.isSafe());
            if (!item.isSafe()) {
                riskItems.add(item);
            }
        }

        return riskItems;
    }

    /**
     * SecurityItem.updateRiskState calls notifyListener directly on this value for refreshable
     * items, so it has to be set before such items report changes.
     */
    public void setResult(SecurityScanManager scanResult) {
        this.result = scanResult;
    }

}
