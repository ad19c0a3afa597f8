package com.coloros.securepay.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.securepay.R
import com.coloros.securepay.SecurePayMainActivity
import com.coui.appcompat.couiswitch.COUISwitch
import com.coui.appcompat.imageview.COUIRoundImageView
import com.coui.appcompat.preference.COUISwitchPreference
import entity.ProtectApp
import span.LinkSpan
import tooltip.ToolTipPopup
import util.DeviceSupport

/**
 * The constructor context is nullable and separate from Preference's getContext(); this class uses
 * both.
 */
class ProtectAppPreference(private val context: Context?, private val protectApp: ProtectApp) : COUISwitchPreference(context) {

    init {
        layoutResource = R.layout.protect_app_list
    }

    @SuppressLint("InflateParams")
    private fun showTooltip(v: View) {
        // No tooltip is shown when the constructor context is null.
        if (context == null) {
            return
        }

        val text = getContext().resources.getString(R.string.understand_more)
        val msg = getContext().resources.getString(R.string.understand_more_details)
        val popup = ToolTipPopup(context, 1)
        val span = LinkSpan(context)
        // The popup is dismissed first; the fragment is refreshed only when the context is
        // SecurePayMainActivity.
        span.setOnClick {
            popup.dismiss()
            if (getContext() is SecurePayMainActivity) {
                (getContext() as SecurePayMainActivity).refreshProtectedFragment()
            }
        }
        val ss = SpannableString(msg)
        // The link covers the last text.length characters of msg. For example, with a 40-char msg
        // and a 4-char text, the span runs from 36 to 40. EXCLUSIVE_INCLUSIVE lets text appended
        // at the end join the span.
        ss.setSpan(span, ss.length - text.length, ss.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        popup.setContent(ss)
        popup.setShowArrow(true)
        popup.show(v)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        if (holder == null) {
            return
        }

        val icon = holder.findViewById(R.id.iv_icon) as? COUIRoundImageView
        val summary = holder.findViewById(R.id.tv_summary) as? TextView
        val shield = holder.findViewById(R.id.iv_security_shield) as? ImageView
        val safetyView = holder.findViewById(R.id.iv_safety) as? ImageView
        val switchView = holder.findViewById(android.R.id.switch_widget) as? COUISwitch
        icon?.setImageDrawable(getIcon())
        switchView?.isChecked = isChecked
        summary?.text = getStringById(if (isChecked) R.string.turn_on else R.string.closure)
        // The safety icon appears only where DeviceSupport reports support.
        safetyView?.visibility = if (DeviceSupport.isSupported()) View.VISIBLE else View.GONE
        shield?.setOnClickListener { v -> showTooltip(v) }
    }

    /**
     * This returns "" when the constructor context is null.
     */
    fun getStringById(id: Int): String {
        return if (context != null) context.resources.getString(id) else ""
    }

    /**
     * Copies the ProtectApp fields into the preference; notifyChanged then asks for a rebind so
     * they show.
     */
    fun bindProtectApp() {
        title = protectApp.label
        summary = protectApp.summary
        icon = protectApp.icon
        isChecked = protectApp.isProtected
        notifyChanged()
    }
}
