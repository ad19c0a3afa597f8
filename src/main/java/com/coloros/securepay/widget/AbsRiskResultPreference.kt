/*
 * Base card for one risk category's scan result: it binds the category's icon and title and fills
 * a container with one view per risk item, and subclasses build those views. All instances share
 * the expanded flag held by ProtectedAppCategory. Until an entry animation ends and sets that
 * flag, each bind attaches the end listener to the item view; after that, a bind only sets the
 * view fully opaque.
 */
package com.coloros.securepay.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.securepay.R
import com.coui.appcompat.preference.COUIPreference
import risk.RiskCategory
import risk.RiskItem
import util.ViewUtils

abstract class AbsRiskResultPreference(context: Context?, private val category: RiskCategory, private val data: Any?) : COUIPreference(context) {
    /**
     * One listener per preference, reused on every bind; all it does is set the shared flag.
     */
    private val clickListener: Animator.AnimatorListener = AnimationEndListener()

    init {
        setLayoutResource(R.layout.layout_risk_scan_result)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        if (holder == null) {
            return
        }

        val icon = holder.findViewById(R.id.iv_icon) as? ImageView
        val container = holder.findViewById(R.id.ll_result_container) as? LinearLayout
        val title = holder.findViewById(R.id.tv_title) as? TextView
        val done = holder.findViewById(R.id.iv_done) as? ImageView
        icon?.setImageResource(category.iconRes)
        title?.text = category.getTitle()

        if (container != null) {
            // The container is filled only while empty or bound to another category, so repeated
            // binds do not append duplicate item views. A null item list adds nothing.
            if (container.childCount <= 0 || container.tag !== category) {
                container.removeAllViews()
                container.tag = category
                for (item in category.getItems()
                    .orEmpty()) {
                    // Each item view gets the same done image, so the subclass decides what to do
                    // with it.
                    container.addView(createRiskItemView(context, item, data, done))
                }
            }
        }

        // The flag is global, so once any card's animation ends, every card that binds later skips
        // the listener and shows at alpha 1.
        if (!ProtectedAppCategory.expanded) {
            ViewUtils.addAnimationListener(holder.itemView, clickListener)
        } else {
            holder.itemView.alpha = 1f
        }
    }

    /**
     * Builds the view for one risk item; the base class calls it once per item when it refills the
     * container.
     */
    protected abstract fun createRiskItemView(context: Context?, riskItem: RiskItem, data: Any?, done: ImageView?): View?

    class AnimationEndListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            // This sets the flag in the companion object, not in this card, so every result card
            // reads the change.
            ProtectedAppCategory.expanded = true
        }
    }
}
