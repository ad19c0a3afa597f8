// Stand-in for the UI library's text view com.coui.appcompat.textview.COUITextView.
package com.coui.appcompat.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A plain AppCompatTextView without the library's text styling.
 */
public class COUITextView extends AppCompatTextView {

    public COUITextView(Context context) {
        super(context);
    }

    public COUITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
