/*
 * A single PackageManager check for FEATURE_WIFI.
 */
package wlan;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether this device has WLAN at all, which the wlan category needs.
 */
public final class WlanSupport {

    private WlanSupport() {
    }

    public static boolean isSupported(Context context) {
        // This is a hardware feature, so the answer does not change while the app runs, whether
        // Wi-Fi is on or off.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }
}
