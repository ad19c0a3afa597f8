/*
 * One API-level check: true on Lollipop (API 21) or newer.
 */
package platform;

import android.os.Build;

public abstract class PlatformVersion {
    public static boolean isAtLeastL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
