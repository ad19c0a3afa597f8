// Stand-in for the UI library's empty-state view com.coui.appcompat.emptyview.COUIEmptyStateView.
package com.coui.appcompat.emptyview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title over an action button, centred. The button shows once it has a text.
 */
public class COUIEmptyStateView extends LinearLayout {
    private final TextView titleView;
    private final Button actionButton;

    public COUIEmptyStateView(Context context) {
        this(context, null);
    }

    public COUIEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        actionButton = new Button(context);
        // The layout's android:text is the title until the screen sets one.
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
        addView(titleView);
        actionButton.setVisibility(GONE);
        addView(actionButton);
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setActionText(CharSequence text) {
        actionButton.setText(text);
        actionButton.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }
}
