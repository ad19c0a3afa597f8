/*
 * Fills its whole measured area with one color from a resource, forming a backdrop whose opacity
 * is set from outside. The paint starts fully transparent, so nothing shows until
 * setBackgroundAlpha is called. Each call schedules a redraw, and onDraw paints one rectangle with
 * that shared paint.
 */
package com.oplus.securepay.secondaryhome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.securepay.main.ColorIds2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BackgroundView extends View {
    public static final BackgroundViewCompanion companion = new BackgroundViewCompanion(null);
    private Paint fillPaint;

    public BackgroundView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public BackgroundView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkNotNullParameter(context, "context");
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, ColorIds2.secondHomeBackground));
        paint.setAlpha(0);
        this.fillPaint = paint;
    }

    /**
     * Mask bit 2 drops the attribute set and bit 4 the style value; the two-argument constructor
     * passes 4, so the style becomes 0 while the attributes are kept.
     */
    public BackgroundView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker marker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    /**
     * Maps a fraction to a paint alpha of f × 102, truncated: 1.0 gives 102 of 255 and 0.5 gives
     * 51. postInvalidate allows calls from outside the UI thread.
     */
    public final void setBackgroundAlpha(float f) {
        this.fillPaint.setAlpha((int) (f * 51.0f * 2.0f));
        postInvalidate();
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        canvas.drawRect(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight(), this.fillPaint);
    }

    public static final class BackgroundViewCompanion {
        private BackgroundViewCompanion() {
        }

        public BackgroundViewCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
