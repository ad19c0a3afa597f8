/*
 * Holds a two-ended layout, with an icon and a title at each end, for Gson to serialize. The
 * companion factories fill it, and lastIcon is typed Any? so that either an icon or a progress
 * widget can take the last slot.
 */
package com.oplus.securepay.scan.ui.components

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

@Keep
data class SymLayout(
    val type: String = "t_sym",
    val firstIcon: IconWrapper? = null,
    val firstTitle: LabelTextConfig? = null,
    @field:SerializedName("lastIcon")
    val lastIcon: Any? = null,
    val lastTitle: LabelTextConfig? = null
) {
    companion object {
        fun create(
            type: String = "t_sym",
            firstIcon: IconWrapper? = null,
            firstTitle: LabelTextConfig? = null,
            lastIcon: IconWrapper? = null,
            lastTitle: LabelTextConfig? = null
        ): SymLayout {
            return SymLayout(
                type = type,
                firstIcon = firstIcon,
                firstTitle = firstTitle,
                lastIcon = lastIcon,
                lastTitle = lastTitle
            )
        }

        /**
         * Matches create except that the last slot takes a progress widget. Gson writes lastIcon
         * by its runtime type, so the JSON shape follows whichever wrapper is passed.
         */
        fun createWithProgress(
            type: String = "t_sym",
            firstIcon: IconWrapper? = null,
            firstTitle: LabelTextConfig? = null,
            lastIcon: ProgressWidgetInnerWrapper? = null,
            lastTitle: LabelTextConfig? = null
        ): SymLayout {
            return SymLayout(
                type = type,
                firstIcon = firstIcon,
                firstTitle = firstTitle,
                lastIcon = lastIcon,
                lastTitle = lastTitle
            )
        }
    }
}
