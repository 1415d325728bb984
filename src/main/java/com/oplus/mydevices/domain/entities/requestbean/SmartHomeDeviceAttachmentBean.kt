/*
 * Describes one device with immutable fields except boundStatus, which is a var; ssoid and
 * accountKey are the only nullable fields.
 */
package com.oplus.mydevices.domain.entities.requestbean

data class SmartHomeDeviceAttachmentBean (
    var boundStatus: Int,
    val ssoid: String?,
    val accountKey: String?,
    val deviceType: String,
    val deviceName: String,
    val colorId: String,
    val timeStamp: Long,
    val deviceId: String,
    val linkageVersion: Int,
    val feature: Int
)
