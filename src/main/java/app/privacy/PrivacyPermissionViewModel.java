/*
 * Holds a checklist of the entries in MibeDexHelp's user-added white list, each with its own
 * Boolean LiveData flag, and removes the checked entries on request. loadItems fills the map from
 * the list with every entry unselected. setSelected and setAllSelected change flags and then
 * recompute the summary state. applySelection removes the checked entries from the shared list,
 * rebuilds the map from the remaining entries and starts an asynchronous save. The step, loading
 * and summary values are published to observers through LiveData.
 */
package app.privacy;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.oplus.securepay.scan.MibeDexHelp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PrivacyPermissionViewModel extends ViewModel {

    public static final Companion Companion = new Companion(null);

    private final Map<String, MutableLiveData<Boolean>> items;
    private TrackedLiveData<Integer> selectionStateLiveData;
    private MutableLiveData<Integer> stepLiveData;
    private MutableLiveData<Integer> loadingLiveData;

    public PrivacyPermissionViewModel() {
        // A synchronized LinkedHashMap keeps entries in the order the white list yields them, and
        // each single map call is synchronized.
        Map<String, MutableLiveData<Boolean>> synchronizedMap = Collections.synchronizedMap(new LinkedHashMap<String, MutableLiveData<Boolean>>());
        Intrinsics.checkNotNullExpressionValue(synchronizedMap, "synchronizedMap(...)");
        this.items = synchronizedMap;
        // The summary is a TrackedLiveData, so an observer receives a value only when a set or
        // post happens after it registers.
        this.selectionStateLiveData = new TrackedLiveData<>(0);
        this.stepLiveData = new MutableLiveData<>(0);
        this.loadingLiveData = new MutableLiveData<>(0);
    }

    public final TrackedLiveData<Integer> getSelectionStateLiveData() {
        return this.selectionStateLiveData;
    }

    public final Map<String, MutableLiveData<Boolean>> getItems() {
        return this.items;
    }

    public final MutableLiveData<Integer> getLoadingLiveData() {
        return this.loadingLiveData;
    }

    public final MutableLiveData<Integer> getStepLiveData() {
        return this.stepLiveData;
    }

    /**
     * Counts the entries whose flag is exactly true, and a null flag counts as unselected. For
     * example, flags true, false and null give 1.
     */
    public final int countSelected() {
        Collection<MutableLiveData<Boolean>> values = this.items.values();
        ArrayList arrayList = new ArrayList();
        Iterator<MutableLiveData<Boolean>> it = values.iterator();
        while (true) {
            Object obj = null;
            if (!it.hasNext()) {
                break;
            }
            MutableLiveData<Boolean> next = it.next();
            if (Intrinsics.areEqual(next.getValue(), (Object) true)) {
                obj = next;
            }
            if (obj != null) {
                arrayList.add(obj);
            }
        }
        return arrayList.size();
    }

    /**
     * The step is ready only when its value is 1, and a null value counts as not ready.
     */
    public final boolean isStepReady() {
        Integer value = this.stepLiveData.getValue();
        return value != null && value.intValue() == 1;
    }

    /**
     * An unknown item, or an item whose flag is null or false, reports false.
     */
    public final boolean isSelected(String item) {
        Intrinsics.checkNotNullParameter(item, "item");
        MutableLiveData<Boolean> mutableLiveData = this.items.get(item);
        return mutableLiveData != null ? Intrinsics.areEqual(mutableLiveData.getValue(), (Object) true) : false;
    }

    /**
     * Loading becomes 10 before the rebuild and 11 after it. LiveData's setValue must run on the
     * main thread, so this method must run there too. Clearing the map first drops all earlier
     * selections, and duplicate list entries collapse into one key.
     */
    public final void loadItems() {
        this.loadingLiveData.setValue(10);
        this.items.clear();
        Iterator<String> it = MibeDexHelp.INSTANCE.getUserAddWhiteList().iterator();
        while (it.hasNext()) {
            String next = it.next();
            this.items.put(next, new MutableLiveData<>(false));
        }
        this.loadingLiveData.setValue(11);
    }

    /**
     * Every checked key is removed from the shared white list before the rebuild, so the new map
     * holds only the remaining entries, each unselected. For example, items a=true, b=false and
     * c=true leave b in the list and b=false in the map. The save starts after the list is
     * updated, then the step returns to 0 and loading becomes 21.
     */
    public final void applySelection(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        for (Map.Entry<String, MutableLiveData<Boolean>> entry : this.items.entrySet()) {
            String key = entry.getKey();
            if (Intrinsics.areEqual(entry.getValue().getValue(), (Object) true)) {
                MibeDexHelp.INSTANCE.getUserAddWhiteList().remove(key);
            }
        }
        this.items.clear();
        Iterator<String> it = MibeDexHelp.INSTANCE.getUserAddWhiteList().iterator();
        while (it.hasNext()) {
            String next = it.next();
            this.items.put(next, new MutableLiveData<>(false));
        }
        MibeDexHelp.INSTANCE.saveUserAddConfigAsync(context);
        this.stepLiveData.setValue(0);
        this.loadingLiveData.setValue(21);
    }

    /**
     * Sets every flag, then recomputes the summary. On an empty map the summary stays 0.
     */
    public final void setAllSelected(boolean selected) {
        Iterator<Map.Entry<String, MutableLiveData<Boolean>>> it = this.items.entrySet().iterator();
        while (it.hasNext()) {
            MutableLiveData<Boolean> value = it.next().getValue();
            value.setValue(Boolean.valueOf(selected));
        }
        updateSummary();
    }

    /**
     * An unknown item is ignored, but the summary is still recomputed.
     */
    public final void setSelected(String item, boolean selected) {
        Intrinsics.checkNotNullParameter(item, "item");
        MutableLiveData<Boolean> mutableLiveData = this.items.get(item);
        if (mutableLiveData != null) {
            mutableLiveData.setValue(Boolean.valueOf(selected));
        }
        updateSummary();
    }

    // State 2 when every item is selected, 0 otherwise
    public final void updateSummary() {
        // An empty map falls through to 0 rather than 2, so the all-selected state needs at least
        // one item.
        if (!this.items.isEmpty()) {
            Collection<MutableLiveData<Boolean>> values = this.items.values();
            boolean hasUnselected = false;
            if (!(values instanceof Collection) || !values.isEmpty()) {
                for (MutableLiveData<Boolean> it : values) {
                    // A null flag counts as unselected, so any item that is not exactly true keeps
                    // the state at 0.
                    if (!Intrinsics.areEqual(it.getValue(), (Object) true)) {
                        hasUnselected = true;
                        break;
                    }
                }
            }
            if (!hasUnselected) {
                this.selectionStateLiveData.setValue(2);
                return;
            }
        }
        this.selectionStateLiveData.setValue(0);
    }

    /**
     * Companion has no members of its own, and its public constructor takes a marker and delegates
     * to the private constructor.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
