/*
 * Shows the smart-shield cooperation statement, filling the string resource's format argument with
 * one of two brand names chosen by AppChecks.isSecondaryBrand(). The text is rebuilt on every
 * bind.
 */
package com.coloros.securepay.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.securepay.R
import com.coui.appcompat.preference.COUIPreference
import m2.AppChecks

class SmartShieldDetailsPreference(context: Context?, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {

    init {
        layoutResource = R.layout.smart_shield_details_layout
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val textView: TextView = holder.findViewById(R.id.smart_shield_cooperation_statement_textview) as TextView
        val brandName: String = if(AppChecks.isSecondaryBrand()) "Lumora" else "Corvane"
        val content: String = context.resources.getString(R.string.smart_shield_cooperation_statement)
        // String.format uses the default locale; if the resource has no placeholder, the brand
        // name is dropped.
        textView.setText(String.format(content, brandName))
    }
}
