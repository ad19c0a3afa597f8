// Stand-in for the UI library's text-button helper com.coui.appcompat.textviewcompatutil.COUITextViewCompatUtil.
package com.coui.appcompat.textviewcompatutil;

import android.util.TypedValue;
import android.widget.TextView;

public class COUITextViewCompatUtil {

    /**
     * Gives a text button the theme's press ripple.
     */
    public static void setPressRippleDrawable(TextView textView) {
        TypedValue value = new TypedValue();
        if (textView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            textView.setBackgroundResource(value.resourceId);
        }
    }
}
