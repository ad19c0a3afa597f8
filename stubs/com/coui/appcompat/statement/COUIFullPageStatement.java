// Stand-in for the UI library's full-page statement view com.coui.appcompat.statement.COUIFullPageStatement.
package com.coui.appcompat.statement;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical page: title, statement text, a confirm button and an exit button.
 */
public class COUIFullPageStatement extends LinearLayout {
    private final TextView titleView;
    private final TextView statementView;
    private final Button button;
    private final Button exitButton;
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void onBottomButtonClick();

        void onExitButtonClick();
    }

    /**
     * Builds plain platform views in a fixed order with no styling or scrolling, unlike the
     * library's laid-out page.
     */
    public COUIFullPageStatement(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        statementView = new TextView(context);
        button = new Button(context);
        exitButton = new Button(context);
        addView(titleView);
        addView(statementView);
        addView(button);
        addView(exitButton);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBottomButtonClick();
            }
        });
        exitButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onExitButtonClick();
            }
        });
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setAppStatement(CharSequence text) {
        statementView.setText(text);
    }

    public void setButtonText(CharSequence text) {
        button.setText(text);
    }

    public void setExitButtonText(CharSequence text) {
        exitButton.setText(text);
    }

    public void setButtonListener(OnButtonClickListener buttonListener) {
        listener = buttonListener;
    }
}
