/*
 * Wraps the app's default SharedPreferences in typed put, get, remove and contains helpers. Each
 * helper catches IllegalStateException, logs it and falls back. Writes use apply(), so they return
 * before the data reaches disk. Getters return fixed defaults for a missing key: 0, 0L, an empty
 * string or false. getBoolean uses the caller's default when a read succeeds, but returns false
 * when a read fails. The last three methods apply these helpers to the secure_pay_enable key and
 * treat an absent key as enabled.
 */
package com.oplus.securepay.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

public abstract class SharedPreferencesUtil {
    private static final String TAG = "SharedPreferencesUtil";
    private static final String SECURE_PAY_ENABLE = "secure_pay_enable";

    public static void putInt(Context context, String key, int value) {
        try {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a read right afterwards already sees the new value.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
        } catch (IllegalStateException e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
        } catch (IllegalStateException e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    public static void putString(Context context, String key, String value) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
        } catch (IllegalStateException e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    public static void putLong(Context context, String key, long value) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
        } catch (IllegalStateException e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
        } catch (IllegalStateException e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
            // The caller's defaultValue is ignored on this path, so isDefaultEnable reports false
            // when the read fails.
            return false;
        }
    }

    public static boolean getBooleanOrFalse(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static int getInt(Context context, String key) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
        } catch (IllegalStateException e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
            return 0;
        }
    }

    public static String getString(Context context, String key) {
        try {
            // A missing key reads as an empty string rather than null, so hasKey is the way to
            // tell an absent key from a stored empty value.
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        } catch (IllegalStateException e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
            return "";
        }
    }

    public static long getLong(Context context, String key) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0L);
        } catch (IllegalStateException e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
            return 0L;
        }
    }

    public static void removeKey(Context context, String key) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
        } catch (IllegalStateException e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    public static boolean hasKey(Context context, String key) {
        try {
            // True whenever the key is stored, even when its stored value is false, 0 or empty.
            return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
        } catch (IllegalStateException e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
            return false;
        }
    }

    public static boolean isDefaultEnable(Context context) {
        // An absent key counts as enabled, so the feature stays on until false is stored, and
        // removeSecurePayEnable brings back that default.
        return getBoolean(context, SECURE_PAY_ENABLE, true);
    }

    public static void removeSecurePayEnable(Context context) {
        removeKey(context, SECURE_PAY_ENABLE);
    }

    public static boolean hasSecurePayEnable(Context context) {
        return hasKey(context, SECURE_PAY_ENABLE);
    }
}
