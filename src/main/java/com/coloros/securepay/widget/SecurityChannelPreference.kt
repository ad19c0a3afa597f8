/*
 * Binds a security-channel row whose icon and summary depend on the type string, which callers
 * must set before binding. Only "shield" is handled. Any other value, including the empty default,
 * leaves the layout's own icon and summary as inflated. The hard casts require the layout to
 * contain both views.
 */
package com.coloros.securepay.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.securepay.R
import com.coui.appcompat.preference.COUIPreference

class SecurityChannelPreference(
    context: Context?,
    attributeSet: AttributeSet?
) : COUIPreference(context, attributeSet) {

    /**
     * Read on every bind, so a change shows only after the row is bound again.
     */
    var type = ""

    init {
        layoutResource = R.layout.layout_preference_security
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        if (holder != null) {
            val imageView = holder.findViewById(R.id.iv_icon) as ImageView
            val summaryTextView =
                holder.findViewById(R.id.tv_summary) as TextView
            when (type) {
                "shield" -> {
                    imageView.setImageResource(R.drawable.ic_shield)
                    summaryTextView.text =
                        context.resources.getString(R.string.security_phone_shield_details)
                }
            }
        }
    }
}
