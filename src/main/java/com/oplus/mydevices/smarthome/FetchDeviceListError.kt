/*
 * Forwards the failed ids and code to onErrorCallback; message is not passed on.
 */
package com.oplus.mydevices.smarthome

internal suspend fun SmartHomeManager.fetchDeviceListError(
    idList: List<String>,
    code: Int,
    message: String
) {
    onErrorCallback(idList, code)
}
