/*
 * A scroll view that, once told its content holds more than three lines, limits its height to the
 * share of three lines. setLineCount stores the count and requests a new layout. onMeasure then
 * lets the scroll view measure normally, adds up its children's measured heights, and caps that
 * sum when hasMaxHeight holds, keeping the width the superclass measured.
 */
package com.oplus.securepay.secondaryhome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.view.ViewGroupKt;

import kotlin.ranges.RangesKt;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MaxHeightScrollView extends ScrollView {
    public static final MaxHeightScrollViewCompanion companion = new MaxHeightScrollViewCompanion(null);
    /**
     * Stays 0 until setLineCount is called, so by default no cap applies and the view is as tall
     * as its children.
     */
    private int lineCount;

    public MaxHeightScrollView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public MaxHeightScrollView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker marker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    public final boolean hasMaxHeight() {
        return this.lineCount > 3;
    }

    public final void setLineCount(int i) {
        this.lineCount = i;
        requestLayout();
    }

    @Override // android.widget.ScrollView, android.view.View
    protected void onMeasure(int i, int i2) {
        int measuredHeight;
        // The superclass must measure the children first, because the sum below reads their
        // measured heights.
        super.onMeasure(i, i2);
        Iterator<View> it = ViewGroupKt.getChildren(this).iterator();
        int i3 = 0;
        while (it.hasNext()) {
            i3 += it.next().getMeasuredHeight();
        }
        if (hasMaxHeight()) {
            // With a limit, the result is i3 * 3 / lineCount, truncated: the height of three lines.
            // For example, 600 px of children holding 9 lines gives 200.
            measuredHeight = RangesKt.coerceAtMost(i3, (i3 * 3) / this.lineCount);
        } else {
            measuredHeight = i3;
        }
        // The incoming height spec is not consulted; only the child sum or its capped value is
        // used.
        setMeasuredDimension(getMeasuredWidth(), measuredHeight);
    }

    public static final class MaxHeightScrollViewCompanion {
        private MaxHeightScrollViewCompanion() {
        }

        public MaxHeightScrollViewCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
