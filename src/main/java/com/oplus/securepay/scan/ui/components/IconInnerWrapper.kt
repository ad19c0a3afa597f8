/*
 * Adds one more nesting level around IconWrapper, which is read from the JSON key "icon".
 */
package com.oplus.securepay.scan.ui.components

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class IconInnerWrapper(
    @field:SerializedName("icon") val icon: IconWrapper,   // 内部嵌套的图标包装
    val type: String? = null                    // 类型标识
)
