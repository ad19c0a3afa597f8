/*
 * Category whose companion flag records whether the result cards' entry animation has ended;
 * creating a category resets it to false.
 */
package com.coloros.securepay.widget

import android.content.Context
import android.util.AttributeSet
import com.coui.appcompat.preference.COUIPreferenceCategory

class ProtectedAppCategory(context: Context?, attrs: AttributeSet?) : COUIPreferenceCategory(context, attrs) {

    companion object {
        var expanded = false
    }

    init {
        expanded = false
    }
}
