/*
 * Answers whether a named check category or item is switched on, using one process-wide map from
 * name to flag. The single instance loads the map from the stored checklist on its first query.
 * refreshData can be called again to rebuild the map. isAllowed lets any name outside the fixed
 * category list through without looking it up.
 */
package app.checklist;

import android.content.Context;

import com.oplus.securepay.util.SecurePayLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckListManager {

    public static final List CHECKED_CATEGORIES = Collections.unmodifiableList(Arrays.asList("fraud", "controlled", "system", "verification_code", "app", "shield"));
    private Map categoryStates;

    /**
     * INSTANCE is built on the first getInstance call, and class initialization makes that
     * thread-safe.
     */
    private static abstract class SingletonHolder {

        private static final CheckListManager INSTANCE = new CheckListManager();

        static CheckListManager getInstance() {
            return INSTANCE;
        }
    }

    private CheckListManager() {
    }

    public static CheckListManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public boolean isAllowed(Context context, String name) {
        if (!CHECKED_CATEGORIES.contains(name)) {
            return true;
        }
        return isEnabled(context, name);
    }

    /**
     * Defaults to true when loading fails or the name is absent, so a missing entry never blocks.
     */
    public boolean isEnabled(Context context, String name) {
        if (categoryStates == null) {
            refreshData(context);
        }
        Boolean isEnabled = Boolean.TRUE;
        if (categoryStates != null) {
            isEnabled = (Boolean) categoryStates.get(name);
        }
        return isEnabled == null || isEnabled.booleanValue();
    }

    public void refreshData(Context context) {
        List categoryInfos = AppListStorage.getCheckItemList(context);
        if (categoryInfos == null) {
            SecurePayLog.warning("CheckListManager", "refreshData failed. categoryInfos is null.");
            return;
        }
        // Categories and their items share one map, so a repeated name keeps the last flag. The
        // map is filled first and assigned whole, so readers never see a half-built map.
        Map tempStates = new HashMap();
        for (CheckCategory category : (List<CheckCategory>) categoryInfos) {
            tempStates.put(category.name, category.enabled);
            for (CheckItem item : (List<CheckItem>) category.items) {
                tempStates.put(item.name, item.enabled);
            }
        }
        categoryStates = tempStates;
    }
}
