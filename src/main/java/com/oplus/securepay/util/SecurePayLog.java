/*
 * Wraps android.util.Log with one tag prefix and a debug switch that is read once when the class
 * loads. Debug messages are written only when LOG_ENABLED is set. That happens when either of two
 * persistent system properties is true, or when Log.isLoggable allows DEBUG for the main tag.
 * Error, warning and info are always written. Every method drops null or empty messages, and the
 * tagged variants log under SecurePay-<logTag>.
 */
package com.oplus.securepay.util;

import android.text.TextUtils;
import android.util.Log;

import app.platform.PlatformException;

@SuppressWarnings({"unused"})
public abstract class SecurePayLog {
    private static final String MAIN_LOG_TAG = "SecurePay";
    // Evaluated once at class load, so a later change to the log.tag property has no effect within
    // the same process.
    private static final boolean DEBUG_TAG_ON = Log.isLoggable(MAIN_LOG_TAG, Log.DEBUG);
    private static boolean QE_LOG_ON = false;
    private static boolean QE_LOG_ON_MTK = false;
    private static boolean LOG_ENABLED = false;

    static {
        // If a property read throws, any flag not yet read stays false, and the remaining sources
        // still decide LOG_ENABLED.
        try {
            QE_LOG_ON = SystemCompat.getBooleanProperty("persist.sys.assert.panic", false);
            QE_LOG_ON_MTK = SystemCompat.getBooleanProperty("persist.sys.assert.enable", false);
        } catch (PlatformException e) {
            // errorTagged does not check LOG_ENABLED, so it can log from inside this initializer
            // before the flag is computed.
            errorTagged(MAIN_LOG_TAG, "UnSupportedApiVersionException:" + e.getMessage());
        }
        LOG_ENABLED = QE_LOG_ON || QE_LOG_ON_MTK || DEBUG_TAG_ON;
        Log.i(MAIN_LOG_TAG, "SecurePayLog, IS_QE_LOG_ON = " + QE_LOG_ON + ", IS_QE_LOG_ON_MTK = " + QE_LOG_ON_MTK + ", IS_DEBUG_TAG_ON = " + DEBUG_TAG_ON);
    }

    public static void debug(final String message) {
        if (LOG_ENABLED && !TextUtils.isEmpty(message)) {
            Log.d(MAIN_LOG_TAG, message);
        }
    }

    public static void debugTagged(final String logTag, final String message) {
        if (LOG_ENABLED && !TextUtils.isEmpty(message)) {
            Log.d(MAIN_LOG_TAG + "-" + logTag, message);
        }
    }

    public static void error(final String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.e(MAIN_LOG_TAG, message);
        }
    }

    public static void errorTagged(final String logTag, final String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.e(MAIN_LOG_TAG + "-" + logTag, message);
        }
    }

    public static void errorWithException(final String logTag, final String message, Throwable e) {
        if (!TextUtils.isEmpty(message)) {
            Log.e(MAIN_LOG_TAG + "-" + logTag, message, e);
        }
    }

    public static void info(final String logTag, final String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.i(MAIN_LOG_TAG + "-" + logTag, message);
        }
    }

    public static void warning(final String logTag, final String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.w(MAIN_LOG_TAG + "-" + logTag, message);
        }
    }
}
