/*
 * Preference on a custom layout whose text view shows a format string ending in a tappable link
 * that opens SmartShieldDetailsActivity. onBindViewHolder rebuilds the spanned text on each bind,
 * and startDetailsActivity launches the screen.
 */
package com.oplus.securepay.widget

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.preference.COUIPreference
import com.oplus.securepay.SmartShieldDetailsActivity
import com.coui.appcompat.clickablespan.COUIClickableSpan
import com.coui.appcompat.contextutil.COUIContextUtil
import app.securepay.main.LayoutIds
import app.securepay.main.ResourceIds
import app.securepay.main.ViewIds

class SmartShieldLogoPreference(context: Context?, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {

    init {
        layoutResource = LayoutIds.smartShieldLogoPreference
    }

    /**
     * The Intent is built from the text view's context but started through the context passed in,
     * which is the preference's.
     */
    private fun startDetailsActivity(textView: TextView, context: Context) {
        context.startActivity(
            Intent(
                textView.context,
                SmartShieldDetailsActivity::class.java
            )
        )
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val textView = holder.findViewById(ViewIds.smartShieldLogoText) as TextView
        val context = this.context
        context?.let {
            // LinkMovementMethod routes touches on the text view to its clickable spans; without
            // it the link would not respond.
            textView.movementMethod = LinkMovementMethod.getInstance()
            val clickSpan =
                textView.context.resources.getString(ResourceIds.smartShieldDetailsLink)
            val text =
                textView.context.resources.getString(ResourceIds.smartShieldLogoFormat).format(clickSpan)
            val textSpannable = COUIClickableSpan(textView.context)
            // The click listener opens the details screen when the span is tapped.
            textSpannable.setStatusBarClickListener { startDetailsActivity(textView, context) }
            // The link is tinted with the theme's colorPrimary.
            textSpannable.setTextColor(ColorStateList.valueOf(
                COUIContextUtil.getAttrColor(textView.context,
                    android.R.attr.colorPrimary)))
            val spannableStr = SpannableString(text)
            // The span covers the last clickSpan.length characters, so the format must put the
            // link text at its end. Example: formatted text 20 characters long with a 7-character
            // link gives a span from 13 to 20.
            spannableStr.setSpan(
                textSpannable,
                spannableStr.length - clickSpan.length,
                spannableStr.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            textView.text = spannableStr
        }
    }
}
