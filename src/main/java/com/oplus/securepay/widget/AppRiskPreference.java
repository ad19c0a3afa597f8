/*
 * Risk row for the app check home page. It runs RiskPreference's binding and then always colors
 * the title, even when no widget layout was set.
 */
package com.oplus.securepay.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;

import app.resources.Color2;

/**
 * App安全检测主页风险展示项的Preference
 * <p>
 * 相关业务逻辑代码参考{@link RiskPreference}
 */
public class AppRiskPreference extends RiskPreference {

    public AppRiskPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The type check skips recoloring when the layout has no TextView title.
        View titleViewTemp = holder.findViewById(android.R.id.title);
        if (titleViewTemp instanceof TextView) {
            TextView titleView = (TextView) titleViewTemp;
            titleView.setTextColor(ContextCompat.getColor(getContext(), Color2.riskTitleColor));
        }
    }
}
