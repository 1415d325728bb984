/*
 * Five device-card string fields, annotated @Keep so code shrinking leaves the class intact.
 */
package com.heytap.mydevices.statistics.bean

import androidx.annotation.Keep

@Keep
data class SmartHomeCardInfo(
    val deviceState: String,
    val manufacCode: String,
    val categoryCode: String,
    val pid: String,
    val deviceId: String
)
