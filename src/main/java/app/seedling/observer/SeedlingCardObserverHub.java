/*
 * Abstract card observer that also collects other observers in an ArrayList, kept in the order
 * added, with duplicates allowed.
 */
package app.seedling.observer;

import com.oplus.pantanal.seedling.observer.ISeedlingCardObserver;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class SeedlingCardObserverHub implements ISeedlingCardObserver {
    private final List<ISeedlingCardObserver> observers = new ArrayList<>();

    /**
     * Returns the live list itself, so changes made by callers affect the hub directly.
     */
    public final List<ISeedlingCardObserver> getObservers() {
        return observers;
    }

    public final void addObserver(ISeedlingCardObserver observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        observers.add(observer);
    }
}
