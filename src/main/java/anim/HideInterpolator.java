/*
 * Passes fixed control points to PathInterpolator, whose cubic Bézier curve always runs from (0,0)
 * to (1,1).
 */
package anim;

import android.view.animation.PathInterpolator;

/**
 * The curve the app hides views with (0.33, 0, 0.83, 0.83), as the risk dialog's slide-out.
 */
public class HideInterpolator extends PathInterpolator {
    public HideInterpolator() {
        super(0.33f, 0.0f, 0.83f, 0.83f);
    }
}
