/*
 * Holds an icon's resource, size, shape, integer background color and nested animation, all
 * nullable; it subclasses Component.
 */
package com.oplus.securepay.scan.ui.components

import androidx.annotation.Keep

@Keep
data class IconConfig(
    val icon: String? = null,               // 图标资源
    val size: Int? = null,                  // 图标大小
    val anim: AnimConfig? = null,           // 动画配置
    val shape: String? = null,              // 图标形状
    val bgColor: Int? = null                // 背景颜色
) : Component()
