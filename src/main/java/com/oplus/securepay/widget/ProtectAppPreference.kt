/*
 * Switch row for one ApplicationItem. refreshState copies the item's fields into the preference,
 * and binding then shows the icon, the switch state and an on or off summary. Binding also shows a
 * safety icon only when three feature checks all pass. A tap on the shield icon opens a tooltip
 * whose trailing link closes the tooltip and, when the preference's context is the main activity,
 * refreshes its fragment list.
 */
package com.oplus.securepay.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import app.securepay.main.ApplicationItem
import app.securepay.main.LayoutIds
import app.securepay.main.ResourceIds
import app.securepay.main.ViewIds
import com.coui.appcompat.clickablespan.COUIClickableSpan
import com.coui.appcompat.couiswitch.COUISwitch
import com.coui.appcompat.imageview.COUIRoundImageView
import com.coui.appcompat.preference.COUISwitchPreference
import com.coui.appcompat.tooltips.COUIToolTips
import com.oplus.securepay.SecurePayMainActivity
import com.oplus.securepay.util.SecurePayUtils
import features.FeatureSupport

/**
 * The constructor's context is kept in a private property that the code reads alongside
 * getContext(), so both forms appear below.
 */
class ProtectAppPreference(private val context: Context?, private val item: ApplicationItem) : COUISwitchPreference(context) {

    init {
        layoutResource = LayoutIds.protectAppList
    }

    @SuppressLint("InflateParams")
    private fun showTooltip(v: View) {
        if (context == null) {
            return
        }

        // text must be the tail of msg, because the clickable span covers exactly its last
        // text.length characters.
        val text = getContext().resources.getString(ResourceIds.understandMore)
        val msg = getContext().resources.getString(ResourceIds.understandMoreDetails)
        val popup = COUIToolTips(context, 1)
        val span = COUIClickableSpan(context)
        // A tap closes the tooltip first, and the list refresh runs only when the preference's
        // context is the main activity.
        span.setStatusBarClickListener {
            popup.dismiss()
            if (getContext() is SecurePayMainActivity) {
                (getContext() as SecurePayMainActivity).refreshFragmentList()
            }
        }
        val ss = SpannableString(msg)
        // Example: a 40-character msg and a 10-character text give a span from 30 to 40.
        // EXCLUSIVE_INCLUSIVE extends the span over text inserted at its end.
        ss.setSpan(span, ss.length - text.length, ss.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        popup.setContent(ss)
        popup.setShowArrow(true)
        popup.show(v)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val icon = holder.findViewById(ViewIds.icon) as? COUIRoundImageView
        val summary = holder.findViewById(ViewIds.protectSummary) as? TextView
        val shield = holder.findViewById(ViewIds.securityShield) as? ImageView
        val safetyView = holder.findViewById(ViewIds.safetyIcon) as? ImageView
        val switchView = holder.findViewById(android.R.id.switch_widget) as? COUISwitch
        icon?.setImageDrawable(getIcon())
        switchView?.isChecked = isChecked
        summary?.text = getStringById(if (isChecked) ResourceIds.switchOn else ResourceIds.switchOff)
        // The safety icon appears only where the phone-shield channel is offered.
        safetyView?.visibility = if (FeatureSupport.isAllowed() && SecurePayUtils.isShieldSupported(getContext())
            && SecurePayUtils.isWalletSupported(getContext())) View.VISIBLE else View.GONE
        // The listener is set again on every bind, and each tap builds a new tooltip.
        shield?.setOnClickListener { v -> showTooltip(v) }
    }

    fun getStringById(id: Int): String {
        // With no context, the summary shows an empty string rather than failing.
        return if (context != null) context.resources.getString(id) else ""
    }

    /**
     * Copies the ApplicationItem fields into the preference; the key is the package name, by which
     * the main list finds the row again. notifyChanged then asks for a rebind so they show.
     */
    fun refreshState() {
        title = item.summary
        icon = item.icon
        isChecked = item.isChecked
        key = item.packageName
        notifyChanged()
    }
}
