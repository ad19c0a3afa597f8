/*
 * Reads an integer system setting and treats exactly 1 as on.
 */
package settings;

import android.content.ContentResolver;
import android.provider.Settings;

public abstract class SystemSettingsUtil {
    /** A system setting switched on (1); absent counts as off. */
    public static boolean isSettingEnabled(ContentResolver resolver, String key) {
        // Any other value, such as 2 or -1, also counts as off.
        return Settings.System.getInt(resolver, key, 0) == 1;
    }
}
