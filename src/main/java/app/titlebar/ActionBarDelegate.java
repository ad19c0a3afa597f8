package app.titlebar;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.d_2;

import color.ColorUtil;
import theme.ColorResources;

public class ActionBarDelegate {
    private final Activity activity;
    private final ActivityThemeHost host;
    
    public ActionBarDelegate(Activity activity) {
        this.activity = activity;
        // If the activity does not implement ActivityThemeHost, this cast throws
        // ClassCastException during construction.
        this.host = (ActivityThemeHost) activity;
        int mode = host.getStatusBarMode();
        // mode 2 tints the status bar
        if (mode == 2) {
            activity.getWindow().setStatusBarColor(
                    ColorUtil.getColor(activity, ColorResources.statusBarColor));
        }
    }
    
    public void configureActionBar(d_2 appCompat) {
        ActionBar actionBar = appCompat.p();
        // When there is no action bar, only the title step below runs.
        if (actionBar != null) {
            actionBar.s(host.shouldShowTitle());
        }
        // Title shortening depends only on the host, not on whether an action bar exists.
        if (host.shouldUpdateTitle()) {
            TitleDelegate.shortenTitle(activity);
        }
    }
}
