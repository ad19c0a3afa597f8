/*
 * Shows the static smart-shield statement layout as a preference row, with no binding logic beyond
 * choosing that layout.
 */
package com.coloros.securepay.widget

import android.content.Context
import android.util.AttributeSet
import com.coloros.securepay.R
import com.coui.appcompat.preference.COUIPreference

class SmartShieldStatementPreference(context: Context?, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {

    init {
        layoutResource = R.layout.smart_shield_statement_layout
    }
}
