/*
 * A RiskPreference that, after the base binding, recolors the standard title text with the normal
 * preference title color.
 */
package com.coloros.securepay.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;

import com.coloros.securepay.R;

/**
 * @Description: 应用列表显示风险项的View
 */
public class AppRiskPreference extends RiskPreference {

    public AppRiskPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.findViewById(android.R.id.title);
        // The instanceof test also covers a missing title view. The base class recolors the title
        // only when a widget layout is held, but this subclass recolors it on every bind.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.coui_preference_title_color_normal));
        }
    }
}
