/*
 * Applies an activity's theme choices, read from that same activity as an ActivityThemeHost. The
 * constructor may tint the status bar, and configureActionBar later sets title visibility and can
 * shorten the title.
 */
package app.titlebar;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import app.securepay.main.ColorIds2;
import color.ColorUtil;

public class ActionBarDelegate {
    private final Activity activity;
    private final ActivityThemeHost host;
    
    public ActionBarDelegate(Activity activity) {
        this.activity = activity;
        // The activity must also implement ActivityThemeHost, or this cast throws
        // ClassCastException.
        this.host = (ActivityThemeHost) activity;
        int mode = host.getStatusBarMode();
        // mode 2 tints the status bar
        if (mode == 2) {
            activity.getWindow().setStatusBarColor(
                    ColorUtil.getColor(activity, ColorIds2.statusBarColor));
        }
    }
    
    public void configureActionBar(AppCompatDelegate appCompat) {
        ActionBar actionBar = appCompat.getSupportActionBar();
        // With no support action bar, setting title visibility is skipped, but the title
        // shortening below still runs.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(host.shouldShowTitle());
        }
        if (host.shouldUpdateTitle()) {
            TitleDelegate.shortenTitle(activity);
        }
    }
}
