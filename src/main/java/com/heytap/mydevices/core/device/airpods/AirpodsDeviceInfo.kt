/*
 * Holds the data that AirpodsCapsuleHelper serialises with Gson into the capsule JSON, with the
 * property names becoming JSON keys.
 */
package com.heytap.mydevices.core.device.airpods

data class AirpodsDeviceInfo(
    val batteryInfoList: List<BatteryInfo>,
    val capsuleType: String,
    val deviceId: String,
    val deviceModel: String,
    val iconUri: String,
    val mac: String,
    val showType: Int,
    val subTitle: String,
    val title: String,
    val videoUri: String
) {
    data class BatteryInfo(
        val batteryType: String,
        val charge: Boolean,
        val value: Int
    )
}
