/*
 * Preference category bound to a custom layout whose title view gets a 6 dp top margin when
 * HongshuOsChecker reports that mode as enabled.
 */
package com.oplus.securepay.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import app.securepay.main.LayoutIds
import app.securepay.main.ViewIds
import com.oplus.securepay.util.DensityUtils
import com.oplus.securepay.util.HongshuOsChecker

class ScanRecordPreferenceCategory(context: Context, attrs: AttributeSet?) :
    androidx.preference.PreferenceCategory(context, attrs) {

    private var titleView: TextView? = null

    init {
        layoutResource = LayoutIds.scanRecordCategory
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        titleView = holder.findViewById(ViewIds.categoryTitle) as TextView
        titleView?.let {
            // The margin is set on every bind, converted from dp to pixels by DensityUtils. When
            // the check is off, the layout's own margin is kept.
            if(HongshuOsChecker.isHongshuOsEnabled()) {
                val lp = it.layoutParams as? ViewGroup.MarginLayoutParams
                lp?.topMargin = DensityUtils.dipToPxInt(6)
                it.layoutParams = lp
            }
        }
    }
}
