/*
 * Holds a bind result: code, msg, ts, traceId, did and the ok flag.
 */
package com.oplus.mydevices.domain.entities.response

import androidx.annotation.Keep

@Keep
data class BindDeviceResponse(
    val code: Int,
    val msg: String,
    val ts: String,
    val traceId: String,
    val did: String,
    val ok: Boolean
)
