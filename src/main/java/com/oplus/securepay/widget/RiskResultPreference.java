/*
 * Supplies AbsRiskResultPreference with app-scan risk item views, choosing the layout by whether
 * each item is safe.
 */
package com.oplus.securepay.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.risk.ui.RiskItemLayout;
import app.risk.ui.RiskTextLayout;
import app.security.SecurityItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * app安全扫描风险界面风险项展示
 */
public final class RiskResultPreference extends AbsRiskResultPreference {

    private String riskTitle;

    public RiskResultPreference(Context context) {
        super(context);
    }

    @Override
    protected View createRiskItemView(Context context, SecurityItem riskItem, Object extra, ImageView imageView, boolean isLast) {
        Intrinsics.checkNotNullParameter(riskItem, "riskItem");
        // Safe items get a plain RiskTextLayout; the rest get a RiskItemLayout that also takes
        // isLast. Both receive riskTitle and the extra as they stand.
        return riskItem.isSafe()
                ? (View) (new RiskTextLayout(context, riskTitle, riskItem, extra))
                : (View) (new RiskItemLayout(context, riskTitle, riskItem, extra, isLast));
    }
}
