/*
 * Forwards touches that land outside a dialog's content area to the dialog's onTouchEvent and
 * turns a release there into ACTION_OUTSIDE, while touches inside are left to normal handling. The
 * content rectangle is the stored left and top offset plus the content view's own position and
 * size.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {

    private final Dialog dialog;

    private final int contentLeft;

    private final int contentTop;

    private final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect contentBounds) {
        this.dialog = dialog;

        contentLeft = contentBounds.left;
        contentTop = contentBounds.top;

        ViewConfiguration viewConfiguration = ViewConfiguration.get(dialog.getContext());
        touchSlop = viewConfiguration.getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View contentArea = v.findViewById(android.R.id.content);

        // For example, an offset of (20, 40) and content at (0, 0) sized 300x200 give bounds with
        // left 20, top 40, right 320 and bottom 240.
        int left = contentLeft + contentArea.getLeft();
        int right = left + contentArea.getWidth();
        int top = contentTop + contentArea.getTop();
        int bottom = top + contentArea.getHeight();

        RectF bounds = new RectF(left, top, right, bottom);
        boolean inside = bounds.contains(event.getX(), event.getY());

        // Returning false lets touches inside the content reach the views normally.
        if (inside) return false;
        // obtain makes a copy, so the action can change without altering the event that the view
        // still owns.
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        int action = event.getAction();

        // A release outside the content is delivered to the dialog as an outside touch
        if (action == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        v.performClick();
        // The dialog's result becomes this listener's result and decides whether the touch counts
        // as consumed.
        return dialog.onTouchEvent(outsideEvent);
    }
}
