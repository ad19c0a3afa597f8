// Stand-in for the UI library's card-list helper (rounded group backgrounds of list rows).
package com.coui.appcompat.cardlist;

import android.view.View;

public class COUICardListHelper {
    public static final int NONE = Integer.valueOf(0);
    public static final int HEAD = Integer.valueOf(1);
    public static final int MIDDLE = Integer.valueOf(2);
    public static final int TAIL = Integer.valueOf(3);
    public static final int FULL = Integer.valueOf(4);

    /** Where row position sits in a group of count rows: FULL, HEAD, MIDDLE or TAIL (NONE if outside). */
    public static int getPositionInGroup(int count, int position) {
        if (position < 0 || position >= count) {
            return NONE;
        }
        if (count == 1) {
            return FULL;
        }
        if (position == 0) {
            return HEAD;
        }
        return position == count - 1 ? TAIL : MIDDLE;
    }

    /** Remembers the row's place in its group on the view; the stand-in draws no card background. */
    public static void setItemCardBackground(View view, int positionInGroup) {
        view.setTag(positionInGroup);
    }
}
