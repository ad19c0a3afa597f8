/*
 * Switch row that shows an app icon, a switch and an on or off summary. Binding keeps references
 * to the switch and summary views so that toggleState can later flip the switch and change the
 * text in place before it asks for a rebind.
 */
package com.coloros.securepay.widget

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.securepay.R
import com.coui.appcompat.couiswitch.COUISwitch
import com.coui.appcompat.imageview.COUIRoundImageView
import com.coui.appcompat.preference.COUISwitchPreference

class InstallAppPreference(context: Context?) : COUISwitchPreference(context) {
    /**
     * Both fields hold the views from the most recent bind and stay null until the first bind.
     */
    private var switchView: COUISwitch? = null
    private var summaryView : TextView? = null

    init {
        layoutResource = R.layout.install_app_list
    }

    @SuppressLint("InflateParams")
    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        if (holder == null) {
            return
        }

        val icon = holder.findViewById(R.id.iv_icon) as? COUIRoundImageView
        summaryView = holder.findViewById(R.id.tv_summary) as? TextView
        switchView = holder.findViewById(android.R.id.switch_widget) as? COUISwitch
        icon?.setImageDrawable(getIcon())
        switchView?.isChecked = isChecked
        summaryView?.text = context?.resources?.getString(if (isChecked) R.string.security_category_shield_on else R.string.security_category_shield_off)
    }

    /**
     * Before any bind, both cached views are null, so only notifyChanged has an effect; the
     * summary reads isChecked after the toggle.
     */
    fun toggleState() {
        switchView?.toggle()
        summaryView?.text = context?.resources?.getString(if (isChecked) R.string.security_category_shield_on else R.string.security_category_shield_off)
        notifyChanged()
    }

}
