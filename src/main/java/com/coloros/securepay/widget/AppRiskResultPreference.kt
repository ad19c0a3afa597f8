/*
 * Result card whose risk items each appear as a RiskItemPreferenceView, which receives the card's
 * data and the done image.
 */
package com.coloros.securepay.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import risk.RiskCategory
import risk.RiskItem
import riskview.RiskItemPreferenceView

class AppRiskResultPreference(context: Context?, category: RiskCategory,
                              data: Any?) : AbsRiskResultPreference(context, category, data) {

    override fun createRiskItemView(context: Context?, riskItem: RiskItem, data: Any?, done: ImageView?): View {
        return RiskItemPreferenceView(context, riskItem, data, done)
    }
}
