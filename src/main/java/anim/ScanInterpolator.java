/*
 * Sets PathInterpolator's two Bézier control points; the second point's y of 1.0 makes the curve
 * arrive flat at its end.
 */
package anim;

import android.view.animation.PathInterpolator;

/**
 * The standard ease curve of the scan animations (0.3, 0, 0.1, 1), the same as the list's
 * item animations use.
 */
public class ScanInterpolator extends PathInterpolator {
    public ScanInterpolator() {
        super(0.3f, 0.0f, 0.1f, 1.0f);
    }
}
