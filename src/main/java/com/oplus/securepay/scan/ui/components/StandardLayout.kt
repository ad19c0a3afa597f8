package com.oplus.securepay.scan.ui.components

import androidx.annotation.Keep

/**
 * 标准文本布局，包含icon、title、subtitle和标签组
 */
@Keep
data class StandardLayout(
    val type: String = "t_standard",
    val icon: IconWrapper? = null,
    val title: LabelTextConfig? = null,
    val subTitle: LabelTextConfig? = null,
    val labels: List<List<LabelTextConfig>>? = null,
)
