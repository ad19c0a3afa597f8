/*
 * Renders one risk category's scan result as a row showing its icon, its title and, only when the
 * category is safe, one text line per safe item. Each bind starts the row fully transparent. The
 * row fades in through ViewUtils until the ProtectedAppCategory flag reports the animation as
 * shown; the listener sets that flag when a fade ends, so later binds show the row at once.
 */
package com.coloros.securepay.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.securepay.R
import com.coui.appcompat.preference.COUIPreference
import j2.RiskCategory
import m2.DebugLogger
import m2.ViewUtils

class SafeResultPreference(
    context: Context?,
    private var category: RiskCategory
) : COUIPreference(context) {
    /**
     * Created once per preference and handed to every fade this row starts.
     */
    private val animationListener: Animator.AnimatorListener = ResultAnimationListener()

    init {
        layoutResource = R.layout.layout_safe_scan_result
    }

    class ResultAnimationListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            ProtectedAppCategory.setAnimationShown(true)
        }
    }

    @SuppressLint("InflateParams")
    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)

        if (holder != null) {
            // Hidden before the content is filled so the fade starts from zero; the else branch
            // below restores full opacity when no fade runs.
            holder.itemView.alpha = 0f

            // Safe casts let a layout that lacks any of these views skip that part instead of
            // throwing.
            val imageView = holder.findViewById(R.id.iv_icon) as? ImageView
            val textView = holder.findViewById(R.id.tv_title) as? TextView
            val linearLayout = holder.findViewById(R.id.ll_summary) as? LinearLayout

            imageView?.setImageResource(category.iconRes)
            textView?.text = category.title

            linearLayout?.apply {
                DebugLogger.debug(
                    TAG, "${category.title} isSafe = ${category.isSafe}"
                )
                // Clears lines left from an earlier bind, since a recycled holder would otherwise
                // pile up duplicate summaries.
                removeAllViews()
                // An unsafe category leaves the summary container empty.
                if (category.isSafe) {
                    category.safeItems.forEach { scanResult ->
                        val textView = LayoutInflater
                            .from(this.context)
                            .inflate(R.layout.item_summary_textview, null, false) as? TextView

                        // The item is inflated without a parent, so its layout params must be set
                        // here before it is added.
                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        textView?.apply {
                            this.layoutParams = layoutParams
                            text = scanResult.detail?.text
                        }
                        addView(textView)
                    }
                }
            }

            // Fade the item in only the first time; afterwards show it directly
            if (!ProtectedAppCategory.isAnimationShown()) {
                ViewUtils.startAlphaAnimation(holder.itemView, animationListener)
            } else {
                holder.itemView.alpha = 1f
            }
        }
    }

    companion object {
        private const val TAG = "CommonResultPreference"
    }
}
