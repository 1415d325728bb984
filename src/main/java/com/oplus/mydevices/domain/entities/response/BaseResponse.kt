/*
 * Wraps any payload with a status code; message defaults empty, data null.
 */
package com.oplus.mydevices.domain.entities.response

import androidx.annotation.Keep

@Keep
data class BaseResponse<T>(
    val code: Int,
    val msg: String = "",
    val data: T? = null
)
