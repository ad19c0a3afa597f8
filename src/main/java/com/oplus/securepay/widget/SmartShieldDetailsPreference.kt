/*
 * Preference on a custom layout whose text view shows a format string resource filled in with a
 * brand name on each bind.
 */
package com.oplus.securepay.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.preference.COUIPreference
import com.oplus.securepay.util.SecurePayUtils
import app.securepay.main.LayoutIds
import app.securepay.main.ResourceIds
import app.securepay.main.ViewIds

class SmartShieldDetailsPreference(context: Context?, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {

    init {
        layoutResource = LayoutIds.smartShieldDetailsPreference
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val storageDesc = holder.findViewById(ViewIds.smartShieldDetailsText) as TextView
        // One of two fixed brand names, chosen by SecurePayUtils.isRealmeBrand, is inserted
        // into the format string.
        val brand = if (SecurePayUtils.isRealmeBrand()) "Nimbus" else "Acme"
        // String.format treats the resource as a Java format string, with brand as its only
        // argument.
        val summary = context.resources.getString(ResourceIds.smartShieldDetailsFormat).format(brand)
        storageDesc.text = summary
    }
}
