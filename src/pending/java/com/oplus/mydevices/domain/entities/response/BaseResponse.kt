package com.oplus.mydevices.domain.entities.response

import annotations.ResponseModel

/**
 * data defaults to null and is nullable, so readers must handle its absence.
 */
@ResponseModel
data class BaseResponse<T>(
    val code: Int,
    val msg: String = "",
    val data: T? = null
)
