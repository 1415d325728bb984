/*
 * Accepts a list of ids and ignores it, since the body is empty.
 */
package com.oplus.mydevices.smarthome

internal suspend fun SmartHomeManager.fetchDeviceStatusByIdsNoop(list: List<String>) {
}
