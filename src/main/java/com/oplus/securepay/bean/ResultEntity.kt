/*
 * Gson maps the JSON key result onto a single boolean flag.
 */
package com.oplus.securepay.bean

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

@Keep
data class ResultEntity(
    @field:SerializedName("result")
    val result: Boolean
)
