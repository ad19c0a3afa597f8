/*
 * Wraps android.util.Log and prefixes every tag with "Sgs:" so all messages share one filterable
 * tag family. errorWithTrack also reports its message as an "error" event through TrackUtil.
 */
package app.util;

import android.util.Log;

/**
 * 打印日志
 */
public abstract class LogUtil {

    public static void debug(String tag, String args) {
        String logTag = "Sgs:" + tag;
        Log.d(logTag, args);
    }

    public static void error(String tag, String args) {
        String logTag = "Sgs:" + tag;
        Log.e(logTag, args);
    }

    public static void info(String tag, String args) {
        String logTag = "Sgs:" + tag;
        Log.i(logTag, args);
    }

    /**
     * errorWithTrack
     *
     * @param tag    tag
     * @param params params
     */
    public static void errorWithTrack(String tag, String params) {
        // The report uses the app-wide context from AppContextHolder and no caller stage, and it
        // is sent before the message is logged.
        TrackUtil.trackCommonData(AppContextHolder.getContext(), "error", params, null);
        String logTag = "Sgs:" + tag;
        Log.e(logTag, params);
    }

    public static void verbose(String tag, String args) {
        String logTag = "Sgs:" + tag;
        Log.v(logTag, args);
    }

    public static void warn(String tag, String args) {
        String logTag = "Sgs:" + tag;
        Log.w(logTag, args);
    }

}
