/*
 * Holds one flag constant and an applyFlag that throws PlatformException for every flag passed.
 */
package window;

import android.view.WindowManager;

import app.platform.PlatformException;

/**
 * Window flags of platforms older than the maker's wrapper API.
 */
public abstract class WindowAttributesCompat {
    public abstract static class FlagHelper {
        public static final int IGNORE_HOME_MENU_KEY = 1;

        /** The older platforms' private window flag field is not reachable from an app. */
        public static void applyFlag(WindowManager.LayoutParams params, int flag) {
            // params is never changed; the exception is the only outcome, whatever the flag value.
            throw new PlatformException("flag " + flag + " is not supported on this platform");
        }
    }
}
