/*
 * Preference on a custom layout that shows the shield icon and title when its icon type is
 * "shield". Any other type leaves the layout's own icon and text.
 */
package com.oplus.securepay.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.preference.COUIPreference
import app.securepay.main.DrawableIds
import app.securepay.main.LayoutIds
import app.securepay.main.ResourceIds
import app.securepay.main.ViewIds

class SecurityChannelPreference(context: Context?, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {

    /**
     * Starts empty, which matches no case in onBindViewHolder.
     */
    private var iconType = ""

    init {
        layoutResource = LayoutIds.securityChannelPreference
    }

    /**
     * The value is only read in onBindViewHolder, so a change appears on the next bind.
     */
    fun setIconType(iconType: String) {
        this.iconType = iconType
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        holder?.let {
            val icon = it.findViewById(ViewIds.icon) as ImageView
            val title = it.findViewById(ViewIds.title) as TextView

            if (iconType == "shield") {
                icon.setImageResource(DrawableIds.shieldIcon)
                title.text = context.resources.getString(ResourceIds.shieldChannelTitle)
            }
        }
    }
}
