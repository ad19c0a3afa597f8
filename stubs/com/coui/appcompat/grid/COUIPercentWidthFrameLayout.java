// Stand-in for the UI library's percent-width container com.coui.appcompat.grid.COUIPercentWidthFrameLayout.
package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class COUIPercentWidthFrameLayout extends FrameLayout {
    private boolean parentChildHierarchy;

    public COUIPercentWidthFrameLayout(Context context) {
        super(context);
    }

    public COUIPercentWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the flag; this stub never measures by percent width, so children get the full
     * width.
     */
    public void setIsParentChildHierarchy(boolean isParentChildHierarchy) {
        parentChildHierarchy = isParentChildHierarchy;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
