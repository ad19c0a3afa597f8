/*
 * A non-instantiable holder of one static factory that picks a display and builds an overlay
 * window context on it.
 */
package display;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;

/**
 * Gives the context that the secondary-home risk overlay is added to.
 */
public final class StateListener {

    private StateListener() {
    }

    /**
     * An overlay window context on the secondary-home display: the first display other than the
     * default one, or the default display when there is no other. Null when no display is found.
     */
    public static Context createDisplayContext(Context context) {
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        if (displayManager == null) {
            return null;
        }
        Display target = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        // The first non-default display that getDisplays returns wins, so with several the order
        // of that array decides.
        for (Display display : displayManager.getDisplays()) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                target = display;
                break;
            }
        }
        // getDisplay returns null when no display has the default id.
        if (target == null) {
            return null;
        }
        // createWindowContext needs API 30, and adding windows of TYPE_APPLICATION_OVERLAY through
        // this context needs the overlay permission.
        return context.createDisplayContext(target).createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null);
    }
}
