package com.oplus.mydevices.domain.entities.linkage

/**
 * A device bound to the user's account in the device center. It is stored as JSON (local table,
 * shared preferences) and compared by value, so an unchanged copy is not written again.
 * boundStatus and timeStamp change when the device is unbound or its binding becomes invalid;
 * serverDeviceId is the id the server gives back once the bind succeeded.
 */
data class PairedDevice(
    val deviceId: String,
    var boundStatus: Int = 0,
    var timeStamp: Long = 0L,
    val ssoid: String? = null,
    val deviceName: String = "",
    var serverDeviceId: String = "",
)
