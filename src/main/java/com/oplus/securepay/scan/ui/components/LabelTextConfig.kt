package com.oplus.securepay.scan.ui.components

import androidx.annotation.Keep

/**
 * 文本标签组件配置
 */
@Keep
data class LabelTextConfig(
    val text: String,
    val type: String? = null,
    val style: String? = null,
    val icon: IconConfig? = null,
    val iconPosition: String? = null,
    val textSize: Float? = null,
    val textColor: String? = null,
    val textAttr: TextAttr? = null,
    val textSpans: List<SpanAttr>? = null,
    val bgColor: String? = null,
    val strokeColor: String? = null,
    val intent: String? = null
): Component()
