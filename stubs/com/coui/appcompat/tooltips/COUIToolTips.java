// Stand-in for the UI library's tooltip popup com.coui.appcompat.tooltips.COUIToolTips.
package com.coui.appcompat.tooltips;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup showing a text (links in it are clickable) under its anchor.
 */
public class COUIToolTips extends PopupWindow {
    private final TextView contentView;

    public COUIToolTips(Context context, int style) {
        super(context);
        contentView = new TextView(context);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    /** The stand-in draws no arrow. */
    public void setShowArrow(boolean showArrow) {
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
