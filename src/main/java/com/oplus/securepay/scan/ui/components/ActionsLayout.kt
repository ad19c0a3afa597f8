/*
 * Holds a button container whose type tag defaults to "t_actions", plus optional buttons and
 * arrangement.
 */
package com.oplus.securepay.scan.ui.components

import androidx.annotation.Keep

@Keep
data class ActionsLayout(
    val type: String = "t_actions",          // 容器类型
    val btns: List<LabelButton>? = null,     // 按钮列表
    val arr: String? = null                  // 按钮排列方式
)
