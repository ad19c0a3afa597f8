/*
 * Both methods end in one debug line through SecurePayLog.debugTagged; reportNow only forwards to
 * report, and the context is never read.
 */
package event;

import android.content.Context;

import com.oplus.securepay.util.SecurePayLog;

import java.util.Map;

/**
 * Usage statistics. The maker's statistics service is not available, so events are written to
 * the log only.
 */
public abstract class EventReporter {
    private static final String TAG = "EventReporter";

    /**
     * The map appears through its toString; a null map prints as "null".
     */
    public static void report(Context context, String eventId, Map<String, String> params) {
        SecurePayLog.debugTagged(TAG, "event=" + eventId + ", params=" + params);
    }

    /** Same record as report; callers use it where the event must not wait for a batch. */
    public static void reportNow(Context context, String eventId, Map<String, String> params) {
        report(context, eventId, params);
    }
}
