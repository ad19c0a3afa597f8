/*
 * Risk row for the app detail page that adds nothing to RiskPreference beyond its constructor.
 */
package com.oplus.securepay.widget;

import android.content.Context;

/**
 * App安全检测详情页风险展示的Preference。
 * <p>
 * 相关业务逻辑代码参考{@link RiskPreference}
 */
public class AppDetailRiskPreference extends RiskPreference {
    public AppDetailRiskPreference(Context context) {
        super(context);
    }
}
