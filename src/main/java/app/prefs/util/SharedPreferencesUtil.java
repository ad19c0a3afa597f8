/*
 * Static helpers that read and write three private preference files: a long filter value per key,
 * a stored set of risk app entries, and one string under rus_date. Every method catches its
 * failure and logs it through LogUtil instead of throwing. As a result, reads fall back to a
 * default and failed writes are dropped.
 */
package app.prefs.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.LogUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SharedPreferencesUtil {
    private static final String FILE_APP_NAME = "sample_app_filter";
    private static final String FILE_RISK_APPS = "sample_risk_apps";
    private static final String FILE_RUS_DATE_NAME = "sample_rus_date";
    private static final String KEY_APP_LIST = "app_list";
    private static final String KEY_RUS_DATE = "rus_date";
    private static final String TAG = "SharedPreferencesUtil";

    /**
     * Returns 0 when the key is absent or when an IllegalStateException is caught; other exception
     * types are not caught here.
     */
    public static Long getAppFilterValue(Context context, String key) {
        Long l = 0L;
        try {
            SharedPreferences prefs = context.getSharedPreferences(FILE_APP_NAME, 0);
            l = prefs.getLong(key, 0L);
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, e.getMessage());
        }
        return l;
    }

    /**
     * Returns an empty set when nothing is stored but null when reading fails, so callers must
     * handle both results.
     */
    public static Set getRiskApps(Context context) {
        try {
            return context.getSharedPreferences(FILE_RISK_APPS, 0).getStringSet(KEY_APP_LIST, new HashSet());
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Returns an empty string both when nothing is stored and when reading fails, so callers
     * cannot tell the two apart.
     */
    public static String getRusDate(Context context) {
        try {
            return context.getSharedPreferences(FILE_RUS_DATE_NAME, 0).getString(KEY_RUS_DATE, "");
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * Only IllegalStateException is caught, so a null value fails on unboxing in putLong and
     * reaches the caller. apply() writes asynchronously.
     */
    public static void setAppFilterValue(Context context, String key, Long value) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(FILE_APP_NAME, 0);
            prefs.edit().putLong(key, value).apply();
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, e.getMessage());
        }
    }

    /**
     * Copying into a HashSet drops duplicates and order; a null list fails inside the try and is
     * only logged.
     */
    public static void setRiskApps(Context context, List list) {
        try {
            Set set = new HashSet(list);
            SharedPreferences sp = context.getSharedPreferences(FILE_RISK_APPS, 0);
            sp.edit().putStringSet(KEY_APP_LIST, set).apply();
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }
    }

    public static void setRusDate(Context context, String rusDate) {
        try {
            context.getSharedPreferences(FILE_RUS_DATE_NAME, 0).edit().putString(KEY_RUS_DATE, rusDate).apply();
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }
    }
}
