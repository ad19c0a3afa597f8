// Stand-in for the UI library's theme overlay com.coui.appcompat.theme.COUIThemeOverlay.
package com.coui.appcompat.theme;

import android.content.Context;

public class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    /** The library adds the system's colour overlays to the context's theme; the app themes are used as they are. */
    public void applyThemeOverlays(Context context) {
    }
}
