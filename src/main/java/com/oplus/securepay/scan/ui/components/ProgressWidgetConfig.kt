package com.oplus.securepay.scan.ui.components

import androidx.annotation.Keep

/**
 * 进度条组件
 */
@Keep
data class ProgressWidgetConfig(
    val type: String? = null,
    val progress: Float,
    val showProgress: Int? = null,
    val color: String? = null,
    val bgColor: String? = null,
    val ring: String? = null,
    val icon: IconWrapper? = null,
    val size: String? = null,
    val intent: String? = null
): Component()
