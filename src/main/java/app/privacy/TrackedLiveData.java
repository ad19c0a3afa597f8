/*
 * Extends MutableLiveData so that each observer gets a value only when a set or post happens after
 * it registers, which suppresses the replay of the current value that LiveData normally sends on
 * registration. Every caller's observer is wrapped, and the wrapper checks a per-observer pending
 * flag, delivers the value and clears the flag. setValue and postValue mark every known observer
 * pending before passing the value to the superclass. The wrappers map lets removeObserver find,
 * from the caller's observer, the wrapper that is registered with the superclass.
 */
package app.privacy;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class TrackedLiveData<T> extends MutableLiveData<T> {
    /**
     * Holds pending flags keyed by the caller's observer, where true means the next dispatch
     * should reach that observer.
     */
    private final Lazy observerStates = LazyKt.lazy(ObserverStatesFactory.INSTANCE);

    /**
     * Maps each caller's observer to the wrapper registered with the superclass.
     */
    private final ConcurrentHashMap<Observer, Observer> wrappers = new ConcurrentHashMap<>();

    public TrackedLiveData(T initialValue) {
        super(initialValue);
    }

    private final ConcurrentHashMap getObserverStates() {
        return (ConcurrentHashMap) observerStates.getValue();
    }

    // Delivers a value only to observers marked pending by a set or post
    private static final void notifyIfPending(TrackedLiveData trackedLiveData, Observer observer, final Object obj) {
        Intrinsics.checkNotNullParameter(trackedLiveData, "this$0");
        Intrinsics.checkNotNullParameter(observer, "$observer");
        if (Intrinsics.areEqual(trackedLiveData.getObserverStates().get(observer), true)) {
            observer.onChanged(obj);
            trackedLiveData.getObserverStates().put(observer, false);
        }
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(observer, "observer");

        // Registering with false means the wrapper swallows the current value that is replayed
        // when the observer becomes active.
        this.getObserverStates().put(observer, false);
        Observer<T> wrapper = object -> notifyIfPending(this, observer, object);
        // The superclass knows only the wrapper, so storing it under the caller's observer lets
        // removeObserver unregister the right instance.
        wrappers.put(observer, wrapper);
        super.observe(owner, wrapper);
    }

    @Override
    public void observeForever(Observer<? super T> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");

        getObserverStates().put(observer, false);
        ObserverWrapper wrapper = new ObserverWrapper(object -> {
            if (Intrinsics.areEqual(TrackedLiveData.observerStatesOf(this).get(observer), true)) {
                observer.onChanged((T) object);
                TrackedLiveData.observerStatesOf(this).put(observer, false);
            }
            return Unit.INSTANCE;
        });
        wrappers.put(observer, wrapper);
        super.observeForever(wrapper);
    }

    @Override
    public void setValue(T value) {
        // Flags are raised before super.setValue dispatches, so the synchronous dispatch finds
        // them pending.
        for (Map.Entry entry : (Set<Map.Entry>) getObserverStates().entrySet()) {
            getObserverStates().put(entry.getKey(), true);
        }
        super.setValue(value);
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        // When no wrapper is recorded, the observer itself is passed to the superclass.
        Observer wrapper = wrappers.remove(observer);
        wrappers.values().remove(observer);
        super.removeObserver(wrapper != null ? wrapper : observer);
        // Removing the flag stops later sets from marking this observer pending.
        getObserverStates().remove(observer);
    }

    @Override
    public void removeObservers(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        super.removeObservers(owner);
        // Keeps only the flags for observers that still have a recorded wrapper.
        getObserverStates().keySet().retainAll(wrappers.keySet());
    }

    @Override
    public void postValue(T value) {
        // Observers are flagged when postValue is called, but the superclass delivers the value
        // later on the main thread. An observer added in between starts unflagged and does not
        // receive that value.
        for (Map.Entry entry : (Set<Map.Entry>) getObserverStates().entrySet()) {
            getObserverStates().put(entry.getKey(), true);
        }
        super.postValue(value);
    }

    public static final ConcurrentHashMap observerStatesOf(TrackedLiveData trackedLiveData) {
        return trackedLiveData.getObserverStates();
    }
}
