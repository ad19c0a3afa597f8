package com.oplus.securepay.scan.ui.components

import a4.c_2
import androidx.annotation.Keep

/**
 * Adds a second wrapping level; the inner field is tagged lowercase "icon".
 */
@Keep
data class IconInnerWrapper(
    @field:c_2("icon") val icon: IconWrapper,   // 内部嵌套的图标包装
    val type: String? = null                    // 类型标识
)
