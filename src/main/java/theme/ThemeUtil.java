/*
 * Thin wrappers for detecting night mode and for the per-view force-dark switch.
 */
package theme;

import android.content.Context;
import android.view.View;

import com.oplus.securepay.util.ActivityUtils;

public abstract class ThemeUtil {
    public static boolean isNightMode(Context context) {
        // Reads the current resources configuration on every call, so the result follows a mode
        // change once the configuration updates.
        return ActivityUtils.isNightMode(context.getResources().getConfiguration());
    }

    /** Lets the system darken the view in dark mode, or keeps its own colours (false). */
    public static void setForceDarkAllowed(View view, boolean allowed) {
        view.setForceDarkAllowed(allowed);
    }

    /** Lists keep the colours of their own theme in dark mode unless allowed here. */
    public static void applyListStyle(View list, boolean forceDarkAllowed) {
        // Only forwards to setForceDarkAllowed.
        setForceDarkAllowed(list, forceDarkAllowed);
    }
}
