/*
 * Holds an animation source and its repeat count, defaulting to one play.
 */
package com.oplus.securepay.scan.ui.components

import androidx.annotation.Keep

@Keep
data class AnimConfig(
    val animSrc: String? = null,       // 动画资源
    val repeat: Int? = 1               // 重复次数
)
