/*
 * Wraps a ProgressWidgetConfig under the JSON key "ProgressWidget" for Gson deserialization.
 */
package com.oplus.securepay.scan.ui.components

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class ProgressWidgetInnerWrapper(
    @field:SerializedName("ProgressWidget")
    val progressWidget: ProgressWidgetConfig,
)
