/*
 * Describes a labelled button: only text is required, while state, icon placement, text styling,
 * spans, colors, style and intent default to null.
 */
package com.oplus.securepay.scan.ui.components

import androidx.annotation.Keep

@Keep
data class LabelButton(
    // 以下字段为必需
    val text: String,                              // 显示文本

    // 以下字段为可选
    val state: String? = null,                     // 状态
    val stateList: String? = null,                 // 状态列表
    val type: String? = null,                      // 按钮类型
    val icon: IconConfig? = null,                  // 图标配置
    val iconPosition: String? = null,              // 图标位置
    val textSize: Float? = null,                   // 文本大小
    val textColor: String? = null,                 // 文本颜色
    val textAttr: TextAttr? = null,
    val textSpans: List<SpanAttr>? = null,         // 文本片段 spans
    val bgColor: String? = null,                   // 背景颜色
    val strokeColor: String? = null,               // 边框颜色
    val style: String? = null,                     // 风格
    val intent: String? = null,                    // Intent
)
