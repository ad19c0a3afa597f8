/*
 * Logs a status event and then reports it to RiskReporter with a type, a message and an optional
 * caller stage.
 */
package app.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.risk.RiskReporter;

/**
 * trackUtil
 */
public abstract class TrackUtil {
    /**
     * trackCommonData
     *
     * @param context     context
     * @param type        type
     * @param message     message
     * @param callerStage callerStage
     */
    public static void trackCommonData(Context context, String type, String message, String callerStage) {
        LogUtil.debug("TrackUtil", "onCommonData,type=" + type + ",message=" + message + ",caller=" + callerStage);
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("message", message);
        // When no stage is given, the caller key is left out rather than stored as null.
        if (callerStage != null) {
            params.put("caller", callerStage);
        }

        // Every event goes out under the fixed id "20092" and the name "SampleServiceStatus"; only
        // the params differ between events.
        RiskReporter.report(context, "20092", "20092", "SampleServiceStatus", params);
    }
}
