/*
 * Each call reads the system afresh: the framework's navigation_bar_height dimension and two
 * Settings.Secure integers.
 */
package com.oplus.securepay.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

public abstract class NavigationBarHelper {
    /** Settings.Secure "navigation_mode" value of gesture navigation (NAV_BAR_MODE_GESTURAL). */
    private static final int NAV_BAR_MODE_GESTURAL = 2;

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looked up by name at run time; getIdentifier gives 0 when the resource is absent, and
        // the height then falls back to 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean isGestureNavigation(Context context) {
        // An unset value reads as the default 0, which counts as not gestural.
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == NAV_BAR_MODE_GESTURAL;
    }

    /** The user hid the navigation bar (the maker's setting); no bar, no inset. */
    public static boolean isNavigationBarHidden(Context context) {
        // Unset reads as 0, so the bar counts as shown unless the value is exactly 1.
        return Settings.Secure.getInt(context.getContentResolver(), "manual_hide_navigationbar", 0) == 1;
    }
}
