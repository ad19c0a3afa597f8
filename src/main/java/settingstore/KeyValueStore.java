/*
 * Static int getters and setters over one private SharedPreferences file, setting_store.
 */
package settingstore;

import android.content.Context;

import app.util.AppContextHolder;

/**
 * Setting values of releases before Android 14, kept in the app's own preferences file. Needs
 * AppContextHolder to be set (RiskReporter.init).
 */
public abstract class KeyValueStore {
    private static final String FILE = "setting_store";

    public static int getInt(String key, int def) {
        return AppContextHolder.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static void putInt(String key, int value) {
        // apply writes to disk asynchronously. A getInt right after it still returns the new value
        // from memory, but the disk write may not have finished yet.
        AppContextHolder.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
