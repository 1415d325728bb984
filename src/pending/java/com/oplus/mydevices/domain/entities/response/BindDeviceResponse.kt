package com.oplus.mydevices.domain.entities.response

import annotations.ResponseModel

/**
 * All six fields are non-null with no defaults, so every value must be supplied.
 */
@ResponseModel
data class BindDeviceResponse(
    val code: Int,
    val msg: String,
    val ts: String,
    val traceId: String,
    val did: String,
    val ok: Boolean
)
