/*
 * Reports one device's control error through onErrorCallback as a single-element list.
 */
package com.oplus.mydevices.smarthome

internal suspend fun SmartHomeManager.ctrlDeviceErrorCallback(deviceId: String, errorCode: Int) {
    val errList = listOf(deviceId)
    onErrorCallback(errList, errorCode)
}
