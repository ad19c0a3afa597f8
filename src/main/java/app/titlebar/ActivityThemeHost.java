/*
 * Per-activity flags read by ActionBarDelegate for status bar and title handling.
 */
package app.titlebar;

public interface ActivityThemeHost {
    int getStatusBarMode();
    boolean shouldShowTitle();
    boolean shouldUpdateTitle();
}
