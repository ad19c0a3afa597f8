/*
 * One entry of textSpans: a start-end range, type and optional value.
 */
package com.oplus.securepay.scan.ui.components

import androidx.annotation.Keep

@Keep
data class SpanAttr(
    val start: Int,
    val end: Int,
    val type: String,
    val value: Any? = null
)
