// Stand-in for the UI library's clickable text span com.coui.appcompat.clickablespan.COUIClickableSpan.
package com.coui.appcompat.clickablespan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class COUIClickableSpan extends ClickableSpan {
    private SpannableStrClickListener clickListener;
    private ColorStateList textColor;

    public interface SpannableStrClickListener {
        void onClick();
    }

    /**
     * The context is ignored and no colour is taken from the theme, so until setTextColor the text
     * keeps the paint's link colour.
     */
    public COUIClickableSpan(Context context) {
    }

    public void setStatusBarClickListener(SpannableStrClickListener listener) {
        clickListener = listener;
    }

    public void setTextColor(ColorStateList color) {
        textColor = color;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        if (textColor != null) {
            paint.setColor(textColor.getColorForState(paint.drawableState, textColor.getDefaultColor()));
        }
        paint.setUnderlineText(false);
    }
}
