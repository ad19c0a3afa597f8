/*
 * Base preference for risk and trust-state rows. On bind it shows or hides the row's divider from
 * mShowDivider and, when a widget view is held, moves that view into the standard widget frame and
 * gives the title the normal title color.
 */
package com.coloros.securepay.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;

import com.coloros.securepay.R;
import com.coui.appcompat.preference.COUIPreference;

import util.AppLogger;

/**
 * @Description: 公共View的基类，用于显示风险项和信任状态(包括图标+标题)
 */
public class RiskPreference extends COUIPreference {
    private View mWidgetLayout;
    private View mDividerView;
    private boolean mShowDivider;

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mDividerView = holder.findViewById(R.id.divider);
        if (mDividerView != null) {
            mDividerView.setVisibility(mShowDivider ? View.VISIBLE : View.GONE);
        }

        if (mWidgetLayout != null) {
            ViewGroup widgetFrame = (ViewGroup) holder.itemView.findViewById(android.R.id.widget_frame);
            if (widgetFrame != null) {
                // The frame is emptied and the widget is detached from any earlier parent before
                // it is added. Adding a view that still has a parent throws, which would happen
                // when the row is rebound into another holder.
                widgetFrame.removeAllViews();
                widgetFrame.setVisibility(View.VISIBLE);

                AppLogger.info("onBindViewHolder, widgetFrame=" + widgetFrame
                        + ", mWidgetLayout.parent=" + mWidgetLayout.getParent());

                ViewGroup parent = (ViewGroup) mWidgetLayout.getParent();
                if (parent != null) {
                    parent.removeView(mWidgetLayout);
                }
                widgetFrame.addView(mWidgetLayout);
            }
            android.widget.TextView title = (android.widget.TextView) holder.itemView.findViewById(android.R.id.title);
            if (title != null) {
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.coui_preference_title_color_normal));
            }
        }
    }

    /**
     * TrustStatePreference overrides this to return true.
     */
    @Override
    public boolean K() {
        return false;
    }

    /**
     * Protected, so instances come only from subclasses or from this package.
     */
    protected RiskPreference(Context context) {
        super(context);
    }
}
