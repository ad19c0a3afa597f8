package ui.snackbar;

import android.content.Context;
import android.view.ViewGroup;

/**
 * SnackbarContent expects init() before getStyleIds(), and getStyleIds() before inflateViews().
 */
public interface ContentCallback {

    /**
     * In SnackbarContent, the dismiss button's click also calls this.
     */
    void onShown();

    /**
     * Looks up and sets up the content views inside the given parent.
     *
     * @param parent      View group holding the content views
     */
    void inflateViews(final ViewGroup parent);

    /**
     * Returns the resource ID for content layout.
     * <p>
     * The layout holds the scroll view, the message view and the dismiss button,
     * using the IDs from {@link res.Id}.
     */
    int getLayoutId();

    /**
     * Passes the listener, context and mode to the content.
     *
     * @param listener {@link SnackbarListener} for communicating actions.
     * @param context  {@link Context} used to read resources and styles.
     */
    void init(final SnackbarListener listener, final Context context, int mode);

    /**
     * Limits the width to the parent's measured width.
     *
     * @param maxWidth requested width of the view
     * @param parent   parent view
     *
     * @return the smaller of the requested width and the parent's measured width
     */
    int clampWidth(final int maxWidth, final ViewGroup parent);

    /**
     * May be called before or after inflateViews(). The text shows in both cases.
     */
    void setText(final CharSequence text);

    /**
     * Style values for the content.<br>
     * The first index holds the default style attribute, the second the
     * default style resource.
     */
    int[] getStyleIds();

    /**
     * Updates the maximum width.
     *
     * @param parent   parent view
     * @param maxWidth max width that will be set
     */
    void updateMaxWidth(ViewGroup parent, int maxWidth);

    /**
     * Returns the slide distance in pixels.
     */
    int getSlideDistance();
}
