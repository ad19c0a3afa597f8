// Stand-in for the UI library's rounded image com.coui.appcompat.imageview.COUIRoundImageView.
package com.coui.appcompat.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws the image unrounded, as a plain AppCompatImageView.
 */
public class COUIRoundImageView extends AppCompatImageView {

    public COUIRoundImageView(Context context) {
        super(context);
    }

    public COUIRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
