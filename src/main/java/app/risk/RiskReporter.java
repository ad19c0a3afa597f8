/*
 * Static entry points of the sample SDK's reporting: init stores the context that
 * isPrimaryPlatform later reads, so init has to come first, and report only formats its arguments
 * into one log line.
 */
package app.risk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import app.util.AppContextHolder;

/**
 * Statistics reporter of the sample SDK. The maker's upload service is not available, so records
 * are written to the log only.
 */
public abstract class RiskReporter {
    private static final String TAG = "Sgs:RiskReporter";

    public static void init(Context context) {
        AppContextHolder.init(context);
    }

    /** True when the platform host com.oplus.appplatform is installed, else the legacy host is used. */
    public static boolean isPrimaryPlatform() {
        // Before any init this is null; the NullPointerException then lands in the catch below, so
        // the answer is false.
        Context context = AppContextHolder.getContext();
        try {
            // An absent package throws NameNotFoundException, which the catch turns into false.
            context.getPackageManager().getPackageInfo("com.oplus.appplatform", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void report(Context context, String appId, String logTag, String eventId, Map<String, String> params) {
        Log.i(TAG, "appId=" + appId + ", logTag=" + logTag + ", eventId=" + eventId + ", params=" + params);
    }
}
