/*
 * Logs a status-by-ids failure. Code 412 goes to onErrorCallback, 9998 calls fetchDeviceList for
 * the same location, and other codes are only logged.
 */
package com.oplus.mydevices.smarthome

import app.core.Logger2

internal suspend fun SmartHomeManager.fetchDeviceStatusByIdsError(
    ids: List<String>,
    location: String,
    code: Int,
    message: String
) {
    Logger2.log("SmartHomeManager", "on error code $code, msg: $message")
    if (code == 412) {
        onErrorCallback(ids, code)
    } else if (code == 9998) {
        fetchDeviceList(false, location)
    }
}
