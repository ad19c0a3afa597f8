package com.oplus.securepay.bean

import serialization.SerializedNameAnnotation

import androidx.annotation.Keep

/**
 * The JSON key comes from the annotation, so the property name can change without changing the
 * key.
 */
@Keep
data class ResultEntity(
    @field:SerializedNameAnnotation("result")
    val result: Boolean
)
