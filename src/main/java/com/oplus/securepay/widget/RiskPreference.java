/*
 * Base risk row that shows or hides the risk view from riskVisible on every bind. When a widget
 * layout is set, it moves that layout into the platform widget frame and recolors the title. Q()
 * returns false.
 */
package com.oplus.securepay.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;

import com.coui.appcompat.preference.COUIPreference;
import com.oplus.securepay.util.SecurePayLog;

import app.resources.Color2;
import app.securepay.main.ViewIds;

/**
 * App安全检测风险展示的基类Preference。
 */
public class RiskPreference extends COUIPreference {
    private View widgetLayout;  // 添加到widget_frame中的布局
    private View riskView;      // 风险View
    private boolean riskVisible; // 风险View的显示状态

    @Override
    public boolean Q() {
        return false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        riskView = holder.findViewById(ViewIds.riskView);
        if (riskView != null) {
            // GONE rather than INVISIBLE, so the hidden view takes no space.
            riskView.setVisibility(riskVisible ? View.VISIBLE : View.GONE);
        }
        if (widgetLayout != null) {
            // 找到widget_frame
            ViewGroup widgetFrame = (ViewGroup) holder.itemView.findViewById(android.R.id.widget_frame);
            if (widgetFrame != null) {
                // The frame is emptied first so repeated binds never stack copies.
                widgetFrame.removeAllViews();
                widgetFrame.setVisibility(View.VISIBLE);
                SecurePayLog.debugTagged("RiskPreference", "onBindViewHolder, widgetFrame=" + widgetFrame + ", mWidgetLayout.parent=" + widgetLayout.getParent());
                // A view can have only one parent, so the layout is detached from the frame it was
                // placed in before, for example by an earlier bind on another holder.
                ViewGroup layoutParent = (ViewGroup) widgetLayout.getParent();
                if (layoutParent != null) {
                    layoutParent.removeView(widgetLayout);
                }
                widgetFrame.addView(widgetLayout);
            }
            // 需要修改title文字的颜色
            TextView titleView = (TextView) holder.itemView.findViewById(android.R.id.title);
            if (titleView != null) {
                titleView.setTextColor(ContextCompat.getColor(getContext(), Color2.riskTitleColor));
            }
        }
    }

    protected RiskPreference(Context context) {
        super(context);
    }
}
