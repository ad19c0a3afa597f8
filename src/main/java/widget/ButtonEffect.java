/*
 * Attaches a touch listener that shrinks the view when pressed and restores it on release or
 * cancel. onConfigurationChanged and release snap the view back to full size.
 */
package widget;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback of a button: the view shrinks a little while it is pressed. The touch is not
 * consumed, so clicks still reach the view. type 0 is the plain button effect, the only one used.
 */
public final class ButtonEffect {
    private static final float PRESSED_SCALE = 0.92f;
    private static final long DURATION = 200L;
    private final View view;

    public ButtonEffect(View view, int type) {
        this.view = view;
        // Replaces any touch listener the view already had; release later sets the listener to
        // null, not back to the earlier one.
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // A new animate() call on the same view replaces the running scale animation, so a
                // quick release reverses from wherever the press animation had reached.
                v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(DURATION).start();
            }
            return false;
        });
    }

    /** A pressed state does not survive a configuration change, so the view is shown at full size. */
    public void onConfigurationChanged(Configuration newConfig) {
        reset();
    }

    public void release() {
        view.setOnTouchListener(null);
        reset();
    }

    private void reset() {
        // The animation is cancelled first; otherwise a running animation would overwrite the
        // scale set next.
        view.animate().cancel();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }
}
