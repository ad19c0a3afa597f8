/*
 * Shows a line of text whose trailing phrase is a tappable link to SmartShieldDetailsActivity. On
 * bind, the understand_more phrase is inserted into the smart_shield_understand_more format string
 * and a LinkSpan covering the last characters of the result is attached. The TextView gets
 * LinkMovementMethod so that taps reach the span.
 */
package com.coloros.securepay.widget

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.securepay.R
import com.coloros.securepay.SmartShieldDetailsActivity
import com.coui.appcompat.preference.COUIPreference
import q2.LinkSpan

class SmartShieldLogoPreference(context: Context?, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {

    init {
        layoutResource = R.layout.smart_shield_logo_layout
    }

    /**
     * The Intent takes its package from the TextView's context, but the activity is started
     * through the context passed in.
     */
    private fun openDetails(textView: TextView, context: Context) {
        var intent = Intent(textView.context, SmartShieldDetailsActivity::class.java)
        context.startActivity(intent)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val textView = holder.findViewById(R.id.smart_shield_understand_more_tv) as TextView

        // LinkMovementMethod is what routes touches on the text to clickable spans like the one
        // below.
        context?.let {context ->
            textView.setMovementMethod(LinkMovementMethod.getInstance())
            val linkText = textView.context.resources.getString(R.string.understand_more)
            var content = textView.context.resources.getString(R.string.smart_shield_understand_more)
            content = String.format(content, linkText)

            val link = LinkSpan(textView.context)
            link.setOnClick { openDetails(textView, context) }

            // The link text sits at the end of the formatted content
            val spannableString = SpannableString(content)
            // The range is computed from the end, e.g. content of 20 chars and a 4-char link spans
            // indices 16 to 20.
            spannableString.setSpan(link, spannableString.length - linkText.length, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            textView.setText(spannableString)
        }
    }
}
