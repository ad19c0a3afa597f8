/*
 * One helper that builds a solid GradientDrawable with rounded corners.
 */
package viewutil;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * View background helpers.
 */
public abstract class ViewBackground {

    /** Gives view a plain background of color with corners rounded by radius pixels. */
    public static void setRounded(View view, int radius, int color) {
        // A new drawable is made on every call, so two views never share one mutable background.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        background.setColor(color);
        view.setBackground(background);
    }
}
