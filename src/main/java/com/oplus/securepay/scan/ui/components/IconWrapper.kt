/*
 * Wraps an IconConfig, which is read from the capitalized JSON key "Icon" through Gson's
 * SerializedName.
 */
package com.oplus.securepay.scan.ui.components

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class IconWrapper(
    @field:SerializedName("Icon") val icon: IconConfig,  // 图标配置
    val type: String? = null                  // 类型标识
)
