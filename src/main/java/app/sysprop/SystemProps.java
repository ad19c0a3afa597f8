package app.sysprop;

import android.os.SystemProperties;

import app.platform.PlatformException;
import platform.PlatformVersion;

/**
 * Thin wrappers over SystemProperties that refuse to run below Android L.
 */
public abstract class SystemProps {
    /**
     * Get the values for the given key.
     *
     * @param key the key to lookup
     * @return an empty string if the {@code key} isn't found
     */
    public static String getProperty(String key) {
        // PlatformException is unchecked, so callers are not forced to catch it.
        if (!PlatformVersion.isAtLeastL()) {
            throw new PlatformException("not supported before L");
        }
        // Per the doc above, a key that is not found yields an empty string, not null.
        return SystemProperties.get(key);
    }

    /**
     * Get the value for the given key.
     *
     * @param key the key to lookup
     * @param def the default value in case the property is not set or empty
     * @return if the {@code key} isn't found, return {@code def} if it exists
     */
    public static String getProperty(String key, String def) {
        if (!PlatformVersion.isAtLeastL()) {
            throw new PlatformException("not supported before L");
        }
        return SystemProperties.get(key, def);
    }

    /**
     * Get the value for the given key.
     *
     * @param key the key to lookup
     * @param def the default value in case the property is not set or empty
     * @return if the {@code key} isn't found, return {@code def} if it exists
     */
    public static boolean getBoolean(String key, boolean def) {
        if (!PlatformVersion.isAtLeastL()) {
            throw new PlatformException("not supported before L");
        }
        return SystemProperties.getBoolean(key, def);
    }
    /**
     * Get the value for the given key.
     *
     * @param key the key to lookup
     * @param def the default value in case the property is not set or empty
     * @return if the {@code key} isn't found, return {@code def} if it exists
     * @throws PlatformException if the operation is not supported for OS
     */
    public static int getInt(String key, int def) throws PlatformException {
        // Unlike the other accessors, this one declares PlatformException.
        if (!PlatformVersion.isAtLeastL()) {
            throw new PlatformException("not supported before L");
        }
        return SystemProperties.getInt(key, def);
    }

}
