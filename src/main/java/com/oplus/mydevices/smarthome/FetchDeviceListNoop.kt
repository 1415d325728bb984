/*
 * Takes a list of ids and does nothing with it; the body is empty.
 */
package com.oplus.mydevices.smarthome

internal suspend fun SmartHomeManager.fetchDeviceListNoop(list: List<String>) {
}
