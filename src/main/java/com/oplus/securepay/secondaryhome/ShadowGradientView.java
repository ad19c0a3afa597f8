/*
 * Draws a top shadow, a bottom shadow, both or neither over a strip whose height follows a text
 * view. The choice comes from a mode kept in a field. updateTextHeight sets the height from the
 * text's measured height, capped at three lines, and requests layout. updateForVisibleRect
 * compares a visible rectangle with an offset to pick the mode, and onDraw reads that mode. A
 * drawable that fails to load is skipped when drawing.
 */
package com.oplus.securepay.secondaryhome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oplus.securepay.util.SecurePayLog;

import app.securepay.main.DrawableIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ShadowGradientView extends View {
    public static final ShadowGradientViewCompanion companion = new ShadowGradientViewCompanion(null);
    /**
     * Both drawables get bounds of their intrinsic size once, at construction, and keep them;
     * drawing places them by translating the canvas.
     */
    private Drawable bottomShadow;
    private int maxShadowHeight;
    /**
     * 0 until the first updateForVisibleRect, and onDraw paints nothing for 0; setMode redraws
     * only when the value changes.
     */
    private int mode;
    private Drawable topShadow;

    public ShadowGradientView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public ShadowGradientView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkNotNullParameter(context, "context");
        Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.shadowTop);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            drawable = null;
        }
        this.topShadow = drawable;
        Drawable drawable2 = ContextCompat.getDrawable(context, DrawableIds.shadowBottom);
        if (drawable2 != null) {
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
        } else {
            drawable2 = null;
        }
        this.bottomShadow = drawable2;
    }

    public ShadowGradientView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker marker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    private final void drawBottomShadow(Canvas canvas) {
        Drawable drawable = this.bottomShadow;
        if (drawable != null) {
            canvas.save();
            // Moves the canvas so the drawable's bottom meets the view's bottom. With height 150
            // and a 20 px drawable, it is drawn from y = 130. save and restore keep the shift from
            // reaching later drawing.
            canvas.translate(0.0f, (float) (getMeasuredHeight() - drawable.getIntrinsicHeight()));
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    private final void drawTopShadow(Canvas canvas) {
        Drawable drawable = this.topShadow;
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    private final void setMode(int i) {
        if (this.mode != i) {
            SecurePayLog.debugTagged("ShadowGradientView", "updateMode = " + i);
            this.mode = i;
            postInvalidate();
        }
    }

    public final void updateTextHeight(TextView textView) {
        int i;
        Intrinsics.checkNotNullParameter(textView, "targetView");
        int measuredHeight = textView.getMeasuredHeight();
        int lineCount = textView.getLineCount();
        // Beyond three lines, the height becomes three lines' worth, truncated: 400 px over 8
        // lines gives 150. Three lines or fewer keep the full height.
        if (lineCount > 3) {
            i = (measuredHeight * 3) / lineCount;
        } else {
            i = measuredHeight;
        }
        this.maxShadowHeight = i;
        requestLayout();
    }

    public final void updateForVisibleRect(Rect rect, int i) {
        boolean z;
        int i2;
        Intrinsics.checkNotNullParameter(rect, "visibleRect");
        boolean z2 = true;
        // z3 means the offset lies inside the rectangle, with top < i ≤ bottom; z means the top is
        // positive and at most i.
        boolean z3 = rect.bottom >= i && rect.top - i < 0;
        if (rect.top <= 0 || i < rect.top) {
            z = false;
        } else {
            z = true;
        }
        boolean z4 = !z3 && !z;
        // Traced: top 0, bottom 500, i 300 sets z3, giving mode 1 (top shadow). Top 0, bottom 200,
        // i 300 sets neither, giving mode 2 (bottom). Top 100, bottom 200, i 300 sets only z,
        // giving mode 3 (both).
        if (z3) {
            i2 = 1;
        } else {
            if (!z4) {
                z2 = false;
            }
            if (z2) {
                i2 = 2;
            } else {
                i2 = 3;
            }
        }
        setMode(i2);
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        int i = this.mode;
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    drawTopShadow(canvas);
                    drawBottomShadow(canvas);
                    return;
                }
                return;
            }
            drawBottomShadow(canvas);
            return;
        }
        drawTopShadow(canvas);
    }

    @Override // android.view.View
    protected void onMeasure(int i, int i2) {
        // Width comes from the parent spec's size, whatever its mode. Height is only
        // maxShadowHeight, so the strip is 0 tall until updateTextHeight runs.
        setMeasuredDimension(View.MeasureSpec.getSize(i), this.maxShadowHeight);
    }

    public static final class ShadowGradientViewCompanion {
        private ShadowGradientViewCompanion() {
        }

        public ShadowGradientViewCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
