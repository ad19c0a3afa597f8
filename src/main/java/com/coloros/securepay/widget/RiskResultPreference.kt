/*
 * Result card that builds each risk item as a RiskTypeItemView, tagged with this card's type
 * string.
 */
package com.coloros.securepay.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import risk.RiskCategory
import risk.RiskItem
import riskview.RiskTypeItemView

class RiskResultPreference(context: Context?, private val type: String, category: RiskCategory,
                           data: Any?) : AbsRiskResultPreference(context, category, data) {
    /**
     * The done image is not passed on, so views built here never receive it.
     */
    override fun createRiskItemView(context: Context?, riskItem: RiskItem, data: Any?,
    done: ImageView?): View {
        return RiskTypeItemView(context, type, riskItem, data)
    }
}
