// Stand-in for the UI library's theme helper com.coui.appcompat.contextutil.COUIContextUtil.
package com.coui.appcompat.contextutil;

import android.content.Context;
import android.content.res.TypedArray;

public class COUIContextUtil {

    /** The colour the context's theme gives the attribute attr, 0 when it has none. */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }
}
