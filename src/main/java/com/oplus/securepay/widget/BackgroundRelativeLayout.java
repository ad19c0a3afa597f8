/*
 * A RelativeLayout subclass adding no behaviour; its three constructors only pass through to the
 * superclass.
 */
package com.oplus.securepay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the main screen. Its background colour follows the scan result through
 * {@link BackgroundColorController}.
 */
public class BackgroundRelativeLayout extends RelativeLayout {

    public BackgroundRelativeLayout(Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this constructor when the layout comes from XML.
     */
    public BackgroundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
