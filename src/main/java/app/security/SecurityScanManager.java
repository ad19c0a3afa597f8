/*
 * Builds and drives a security scan made of categories. The constructor filters a fixed key list
 * by a check list, device features, a system setting and an installed package. It then creates a
 * SecurityCategory for each surviving key and prunes items that fail their permission check.
 * getAllItems and getAllRiskItems flatten the categories, and cleanRiskItems loads scan configs
 * and then asks categories to fix themselves. notifyListener forwards changes to one optional
 * listener. reset drops all state, and ensureScanItems must run before categories are visible
 * again.
 */
package app.security;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.provider.Settings;

import app.checklist.CheckListManager;
import app.securepay.main.ResourceIds;
import com.oplus.securepay.scan.MibeDexHelp;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;
import features.FeatureSupport;
import wlan.WlanSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SecurityScanManager {
    /**
     * Every category SecurityCategory.create knows, in item priority order. The check list gates
     * only some of them, so it can't be the source of this list.
     */
    private static final List<String> CATEGORIES = Arrays.asList("fraud", "web", "privacy", "controlled", "system", "wlan", "verification_code", "app", "shield");
    /**
     * Application context from the constructor; buildCategoryList reads the settings flag through
     * it whatever context is passed in.
     */
    private final Context context;
    /**
     * Built categories; null after reset, when getScanItems also returns null.
     */
    private List scanItems;
    /**
     * List from the last getAllRiskItems call, cleared in place on the next call, so a list handed
     * out earlier is emptied and refilled.
     */
    private List riskItems;
    /**
     * Single optional listener; setListener replaces it and reset clears it.
     */
    private ScanListener listener;

    public SecurityScanManager(Context context) {
        this.context = context.getApplicationContext();
        initScanItems(this.context);
    }

    private void initScanItems(Context context) {
        List categories = buildCategoryList(context);
        scanItems = new ArrayList();
        Iterator it = categories.iterator(); while (it.hasNext()) {
            String category = (String) it.next();
            // A null from create skips the key, but a category is still kept when the pruning
            // below leaves it with no items.
            SecurityCategory securityCategory = SecurityCategory.create(context, category);
            if (securityCategory != null) {
                securityCategory.setResult(this);
                scanItems.add(securityCategory);
                // Drop items whose own check rejects them
                Iterator itemIterator = securityCategory.getItems().iterator(); while (itemIterator.hasNext()) {
                    SecurityItem item = (SecurityItem) itemIterator.next();
                    if (!item.checkPermission()) {
                        itemIterator.remove();
                        SecurePayLog.debugTagged("SecurityManager", "skip item=" + item);
                    }
                }
            }
        }
        // Categories end up in the reverse of their CATEGORIES order.
        Collections.reverse(scanItems);
    }

    private List buildCategoryList(Context context) {
        List categories = new ArrayList();
        for (String category : CATEGORIES) {
            if (CheckListManager.getInstance().isAllowed(context, category)) {
                categories.add(category);
            }
        }
        // A missing location service counts as location off, which also drops wlan.
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        boolean locationDisabled = true;
        if (locationManager != null) {
            locationDisabled = !locationManager.isLocationEnabled();
        }
        // wlan needs the feature flag, wlan support and location enabled; failing any one of them
        // removes it.
        if (!FeatureSupport.isAllowed() || !WlanSupport.isSupported(context)
              || locationDisabled) {
                 categories.remove("wlan");
                 SecurePayLog.debugTagged("SecurityManager", "remove wlan category ");
        }
        if (!FeatureSupport.isAllowed() || FeatureSupport.isTablet()) {
            categories.remove("verification_code");
        }
        if (!isMaliciousScanSupported(context)) {
            categories.remove("app");
        }
        if (!SecurePayUtils.isShieldSupported(context) || !SecurePayUtils.isWalletSupported(context)) {
            categories.remove("shield");
        }
        // A missing setting reads as 0 and removes all four keys. With the setting on and the
        // feature allowed, a tablet still loses fraud and web but keeps privacy and controlled.
        if (Settings.Secure.getInt(this.context.getContentResolver(), "key_phonemanager_service", 0) == 0) {
            categories.remove("fraud");
            categories.remove("web");
            categories.remove("privacy");
            categories.remove("controlled");
        } else if (!FeatureSupport.isAllowed()) {
            categories.remove("fraud");
            categories.remove("web");
            categories.remove("privacy");
            categories.remove("controlled");
        } else if (FeatureSupport.isTablet()) {
            categories.remove("fraud");
            categories.remove("web");
        }
        return categories;
    }

    /**
     * Supported only when the package exists, is not a disabled system app, and resolves at least
     * one activity for the fixed action. A disabled app also posts a notification each time the
     * category list is built.
     */
    private boolean isMaliciousScanSupported(Context context) {
        ApplicationInfo info = SecurePayUtils.getApplicationInfo2(context, "com.coloros.phonemanager");
        if (info == null) {
            SecurePayLog.warning("SecurityManager", "get application info  is fail??application info is null.");
            return false;
        }
        if (SecurePayUtils.isDisabledSystemApp(info)) {
            SecurePayUtils.showForceEnableNotification(context, info, context.getString(
                    ResourceIds.disabledAppMessage));
            return false;
        }
        Intent intent = new Intent();
        intent.setPackage("com.coloros.phonemanager");
        intent.setAction("com.oppo.cleandroid.ui.ClearMainActivity");
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        boolean supported = activities != null && activities.size() > 0;
        SecurePayLog.debugTagged("SecurityManager", "is support malicious scan:" + supported);
        return supported;
    }

    /**
     * With no category, configs load when any listed category qualifies; with one category, only
     * when that category does; otherwise nothing loads.
     */
    private void startMibeDexScan(List categories, String category) {
        boolean shouldScan = category == null
                ? MibeDexHelp.INSTANCE.hasSecurityCategory(categories)
                : MibeDexHelp.INSTANCE.isSecurityCategory(category);
        if (shouldScan) {
            MibeDexHelp.INSTANCE.loadAllConfigs(this.context, true, null);
        }
    }

    /**
     * Rebuilds only when scanItems is null, so existing categories and their pruned items are kept
     * as they are.
     */
    public void ensureScanItems(Context context) {
        if (scanItems == null) {
            initScanItems(context);
        }
    }

    /**
     * After this, getScanItems returns null and cleanRiskItems does nothing until ensureScanItems
     * rebuilds.
     */
    public void reset() {
        scanItems = null;
        riskItems = null;
        listener = null;
    }

    public List getAllRiskItems() {
        SecurePayLog.debugTagged("SecurityManager", "mAllRiskItems=" + riskItems);
        List previous = riskItems;
        if (previous != null) {
            previous.clear();
        }
        List categories = scanItems;
        if (categories != null) {
            Iterator it = categories.iterator();
            while (it.hasNext()) {
                List items = ((SecurityCategory) it.next()).getRiskItems();
                if (items != null) {
                    // Stays null when no category returns a list, so callers may get null as well
                    // as an empty list.
                    if (riskItems == null) {
                        riskItems = new ArrayList();
                    }
                    riskItems.addAll(items);
                }
            }
        }
        if (!SecurePayUtils.isListEmpty(riskItems)) {
            // Uses the items' natural order, so risk items must be Comparable or this throws
            // ClassCastException.
            Collections.sort(riskItems);
        }
        return riskItems;
    }

    /**
     * Returns a fresh list each call, empty when categories are not built; categories returning
     * null items are skipped.
     */
    public List<SecurityItem> getAllItems() {
        List allItems = new ArrayList();
        List categories = scanItems;
        if (categories != null) {
            Iterator it = categories.iterator();
            while (it.hasNext()) {
                List items = ((SecurityCategory) it.next()).getItems();
                if (items != null) {
                    allItems.addAll(items);
                }
            }
        }
        return allItems;
    }

    /**
     * Returns the live internal list itself, or null after reset.
     */
    public List getScanItems() {
        return scanItems;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void notifyListener(String category) {
        ScanListener scanListener = listener;
        if (scanListener != null) {
            scanListener.onCategoryChanged(category);
        }
    }

    /**
     * A null category fixes every category; otherwise only categories whose getTitle equals the
     * argument are fixed. Configs load before any fix runs. Nothing happens when categories are
     * null or empty.
     */
    public void cleanRiskItems(Context context, String category) {
        if (scanItems != null) {
            List items = scanItems;
            if (!items.isEmpty()) {
                startMibeDexScan(scanItems, category);
                List currentItems = scanItems;
                if (currentItems != null) {
                    if (currentItems.isEmpty()) {
                        return;
                    }
                    for (SecurityCategory categoryItem : (List<SecurityCategory>) scanItems) {
                        if (category == null) {
                            categoryItem.fixAll(context);
                        } else if (category.equals(categoryItem.getTitle())) {
                            categoryItem.fixAll(context);
                        }
                    }
                }
            }
        }
    }

    public void setListener(ScanListener scanListener) {
        listener = scanListener;
    }

    public interface ScanListener {
        void onCategoryChanged(String string);
    }
}
