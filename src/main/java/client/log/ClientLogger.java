/*
 * Singleton error reporter. When DebugState is enabled, logError throws IllegalStateException with
 * the message. Otherwise it writes the message to the Android error log under the tag ClientDI,
 * prefixed with "onError, ".
 */
package client.log;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ClientLogger {
    public static final ClientLogger instance = new ClientLogger();
    private static final ConcurrentHashMap cache = new ConcurrentHashMap();
    private static final ConcurrentHashMap pending = new ConcurrentHashMap();

    private ClientLogger() {
    }

    public final ConcurrentHashMap getCache() {
        return cache;
    }

    public final void logError(String message) {
        // A null message fails here, before the debug flag is read.
        Intrinsics.checkNotNullParameter(message, "message");
        if (DebugState.isEnabled()) {
            throw new IllegalStateException(message);
        }
        Log.e("ClientDI", Intrinsics.stringPlus("onError, ", message));
    }
}
