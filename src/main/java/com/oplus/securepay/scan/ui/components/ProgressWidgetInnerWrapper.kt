package com.oplus.securepay.scan.ui.components

import a4.SerializedNameAnnotation
import androidx.annotation.Keep

/**
 * Wraps one progress widget config, named "ProgressWidget" through the annotation.
 */
@Keep
data class ProgressWidgetInnerWrapper(
    @field:SerializedNameAnnotation("ProgressWidget")
    val progressWidget: ProgressWidgetConfig,
)
