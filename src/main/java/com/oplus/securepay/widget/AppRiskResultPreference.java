/*
 * Supplies AbsRiskResultPreference with app risk item views; every SecurityItem becomes an
 * AppRiskItemLayout.
 */
package com.oplus.securepay.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.risk.ui.AppRiskItemLayout;
import app.security.SecurityItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * app应用风险界面风险项展示
 */
public final class AppRiskResultPreference extends AbsRiskResultPreference {

    public AppRiskResultPreference(Context context) {
        super(context);
    }

    @Override
    protected View createRiskItemView(Context context, SecurityItem riskItem, Object extra, ImageView imageView, boolean isLast) {
        // Fails fast on a null item. isLast is ignored, and the extra and the risk image are
        // passed straight through.
        Intrinsics.checkNotNullParameter(riskItem, "riskItem");
        return (View) (new AppRiskItemLayout(context, riskItem, extra, imageView));
    }
}
