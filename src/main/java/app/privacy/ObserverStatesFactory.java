/*
 * Supplies a fresh, empty ConcurrentHashMap each time it is invoked, and TrackedLiveData passes
 * the single INSTANCE to a lazy initializer so that the map is created on first use.
 */
package app.privacy;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ObserverStatesFactory extends Lambda implements Function0 {
    public static final ObserverStatesFactory INSTANCE = new ObserverStatesFactory();

    ObserverStatesFactory() {
        super(0);
    }

    @Override
    public final ConcurrentHashMap invoke() {
        return new ConcurrentHashMap();
    }
}
