/*
 * Keeps a PreferenceCategory of ScanPreference rows in step with a parallel list of
 * SecurityCategory objects, where the row at position i is bound to the category at index i.
 * addItem adds one row for each new category and places the category after the last one that is
 * not all safe. updateItem moves a category when its risk state changes and rebinds the rows, and
 * refreshForPackage rebinds every row or only the one whose title matches. clear empties both
 * containers together so their positions keep matching.
 */
package app.risk.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.oplus.securepay.widget.ScanPreference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import app.security.SecurityCategory;
import app.security.SecurityItem;

import java.util.ArrayList;
import java.util.ListIterator;

public class RiskPreferenceList {
    /**
     * Ordered category list whose index order decides which category each row displays, so it must
     * change together with preferenceCategory.
     */
    private final ArrayList preferences;
    private final PreferenceCategory preferenceCategory;

    public RiskPreferenceList(PreferenceCategory preferenceCategory2) {
        Intrinsics.checkNotNullParameter(preferenceCategory2, "preferenceCategory");
        this.preferenceCategory = preferenceCategory2;
        this.preferences = new ArrayList();
    }

    private final ScanPreference createPreference(Context context) {
        return new ScanPreference(context, (AttributeSet) null);
    }

    // Index right after the last category that is not all safe, or 0 if there is none.
    private final int findInsertIndex(ArrayList arrayList) {
        if (arrayList.isEmpty()) {
            return 0;
        }
        // Walks backward from the end. After previous() returns the element at position i,
        // nextIndex() is i, so the result is i + 1. For example, [unsafe, safe, safe] stops at
        // position 0 and returns 1, while a list of all-safe categories ends with -1 and returns
        // 0.
        ListIterator iterator = arrayList.listIterator(arrayList.size());
        int lastNonSafe;
        while (true) {
            if (!iterator.hasPrevious()) {
                lastNonSafe = -1;
                break;
            }
            if (!((SecurityCategory) iterator.previous()).allSafe()) {
                lastNonSafe = iterator.nextIndex();
                break;
            }
        }
        lastNonSafe++;
        return RangesKt.coerceAtLeast(lastNonSafe, 0);
    }

    /**
     * Both containers are emptied together so that index pairing starts again from zero.
     */
    public final void clear() {
        this.preferenceCategory.removeAll();
        this.preferences.clear();
    }

    public final void addItem(Context context, SecurityItem securityItem) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(securityItem, "item");
        SecurityCategory name = securityItem.getCategory();

        // 没有这个项就添加
        if (!this.preferences.contains(name)) {
            // 建一个 ScanPreference 加到列表上
            ScanPreference createPreference = createPreference(context);
            // The new row is appended at the end while its category may be inserted in the middle,
            // which is why the loop below rebinds every row.
            this.preferenceCategory.addPreference(createPreference);
            // 再给它塞到 preferences 位置上
            this.preferences.add(findInsertIndex(this.preferences), name);
            // 把列表上全部东西 bind 设置一遍值
            for (int index = 0; index < this.preferenceCategory.getPreferenceCount(); index++) {
                Preference item = this.preferenceCategory.getPreference(index);
                if (item instanceof ScanPreference) {
                    // 如果是最后一个则不显示对应动画，否则显示
                    ((ScanPreference) item).setBottomViewVisible(!(index == this.preferenceCategory.getPreferenceCount() - 1));
                    Object obj = this.preferences.get(index);
                    Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
                    ((ScanPreference) item).bindCategory((SecurityCategory) obj);
                }
            }
        }
    }

    public final void updateItem(SecurityItem securityItem) {
        Intrinsics.checkNotNullParameter(securityItem, "item");
        SecurityCategory category = securityItem.getCategory();
        // Categories with trusted entries are never rebound or moved here.
        if (category.hasTrusted()) {
            return;
        }
        // 如果数据里有这个项，顺序也对上，那就对它重新赋值
        if (category.allSafe()) {
            // An all-safe category keeps its position and only its own row is rebound; an index at
            // or past the row count is skipped.
            int index = this.preferences.indexOf(category);
            if (index >= this.preferenceCategory.getPreferenceCount()) {
                return;
            }
            Preference item = this.preferenceCategory.getPreference(index);
            if (item instanceof ScanPreference) {
                Intrinsics.checkNotNull(category);
                ((ScanPreference) item).bindCategory(category);
                return;
            }
            return;
        }
        // 风险状态顺序变化，就重新对他们赋值

        this.preferences.remove(category);
        // A category with risk goes right after the last category that is not all safe, and any
        // other category goes to the front. For example, removing X from [X, A, S], where A is not
        // all safe, S is all safe and X has risk, leaves [A, S], and X is reinserted at 1 to give
        // [A, X, S].
        this.preferences.add(category.hasRisk() ? findInsertIndex(this.preferences) : 0, category);
        int count = this.preferenceCategory.getPreferenceCount();
        for (int index2 = 0; index2 < count; index2++) {
            Preference item2 = this.preferenceCategory.getPreference(index2);
            if (item2 instanceof ScanPreference) {
                Object obj = this.preferences.get(index2);
                Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
                ((ScanPreference) item2).bindCategory((SecurityCategory) obj);
            }
        }
    }

    /**
     * With a null name every row is rebound. Otherwise only the first row whose category title
     * equals the name is rebound, and the loop stops there. An empty category list does nothing.
     */
    public final void refreshForPackage(String packageName) {
        if (!this.preferences.isEmpty()) {
            int preferenceCount = this.preferenceCategory.getPreferenceCount();
            for (int index = 0; index < preferenceCount; index++) {
                Object securityCategoryItem = this.preferences.get(index);
                Intrinsics.checkNotNullExpressionValue(securityCategoryItem, "get(...)");
                Preference preference = this.preferenceCategory.getPreference(index);
                if (preference instanceof ScanPreference) {
                    if (packageName == null) {
                        ((ScanPreference) preference).bindCategory((SecurityCategory) securityCategoryItem);
                    } else if (Intrinsics.areEqual(packageName, ((SecurityCategory) securityCategoryItem).getTitle())) {
                        ((ScanPreference) preference).bindCategory((SecurityCategory) securityCategoryItem);
                        return;
                    }
                }
            }
        }
    }
}
