package com.oplus.securepay.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.securepay.main.ColorIds2;
import color.ColorUtil;
import theme.ThemeUtil;

/**
 * Makes an activity draw edge to edge behind the system bars. The navigation bar is always
 * transparent, and the status bar is either transparent or filled with a theme color. Both methods
 * choose dark status bar icons in day mode and light icons in night mode. Each call changes only
 * the window of the activity passed in.
 */
public abstract class SystemBarUtil {

    public static void setTransparentSystemBars(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // Lets content extend under the status and navigation bars, so the layout must handle
        // insets itself.
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        // Stops the system from adding a contrast scrim behind the transparent navigation bar.
        window.setNavigationBarContrastEnforced(false);
        WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(decorView);
        if (insetsController != null) {
            // Light status bars mean dark icons, so this is true in day mode. If there is no
            // insets controller, icon colors are left unchanged.
            insetsController.setAppearanceLightStatusBars(!ThemeUtil.isNightMode(activity));
        }
    }

    public static void setSystemBarsWithColor(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        window.setDecorFitsSystemWindows(false);
        // This color is the only difference from setTransparentSystemBars.
        window.setStatusBarColor(ColorUtil.getColor(activity, ColorIds2.statusBarColor));
        window.setNavigationBarColor(0);
        window.setNavigationBarContrastEnforced(false);
        WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(decorView);
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(!ThemeUtil.isNightMode(activity));
        }
    }
}
