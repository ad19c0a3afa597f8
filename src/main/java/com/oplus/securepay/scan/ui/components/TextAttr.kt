/*
 * Optional text display attributes; each field defaults to null, meaning unset.
 */
package com.oplus.securepay.scan.ui.components

import androidx.annotation.Keep

@Keep
data class TextAttr(
    val maxLines: Int? = null,
    val ellipsize: String? = null,
    val lineSpacing: Float? = null,
    val letterSpacing: Float? = null
)
