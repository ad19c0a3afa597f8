// Stand-in for the UI library's loading spinner com.coui.appcompat.progressbar.COUILoadingView.
package com.coui.appcompat.progressbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.ContentLoadingProgressBar;

/**
 * Draws the platform progress bar, not the library's own spinner.
 */
public class COUILoadingView extends ContentLoadingProgressBar {

    public COUILoadingView(Context context) {
        super(context);
    }

    public COUILoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
