/*
 * Adds nothing to RiskPreference beyond making its protected constructor available publicly.
 */
package com.coloros.securepay.widget;

import android.content.Context;

/**
 * @Description: 应用详情显示风险项的View
 */
public class AppDetailRiskPreference extends RiskPreference {
    public AppDetailRiskPreference(Context context) {
        super(context);
    }
}
