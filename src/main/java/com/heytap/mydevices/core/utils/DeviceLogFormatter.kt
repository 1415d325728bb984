/*
 * Builds log strings for devices that hide the raw name and MAC address and tolerate failing
 * property reads. The single-device form wraps each getter in runCatching, so one throwing
 * property becomes a fallback value instead of failing the whole line. The collection form prints
 * only a count and up to maxCount device ids.
 */
package com.heytap.mydevices.core.utils

import app.core.AddressMasker
import app.core.Device
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.BatteryInfoKt

internal fun Device.safeLogString(): String {
    val myDeviceId = runCatching { myDeviceId }.getOrDefault("unknown")
    val deviceType = runCatching { deviceType }.getOrNull()
    // Name and MAC are passed through AddressMasker and never logged raw; an empty string is used
    // if masking throws.
    val maskedName = runCatching { AddressMasker.maskDeviceName(deviceName) }.getOrDefault("")
    val maskedAddress = runCatching { AddressMasker.maskAddress(macAddress) }.getOrDefault("")
    val productId = runCatching { deviceProductId }.getOrDefault("")
    val appPackage = runCatching { deviceAppPackage }.getOrDefault("")
    val connectState = runCatching { deviceConnectState }.getOrNull()
    val connected = runCatching { isConnected }.getOrDefault(false)
    val batteryDescription = runCatching {
        val batteryInfoList = BatteryInfoKt.convertBatteryInfo(batteryList)
        if (batteryInfoList.isEmpty()) {
            ""
        } else {
            "battery=" + batteryInfoList.joinToString(separator = "|") { batteryInfo ->
                val type = batteryInfo.batteryType ?: BatteryType.SINGLE
                val chargingSuffix = if (batteryInfo.charge) "+" else ""
                "${type.name}:${batteryInfo.value}$chargingSuffix"
            }
        }
    }.getOrDefault("")

    val base = "id=$myDeviceId,type=$deviceType,name=$maskedName,mac=$maskedAddress," +
        "productId=$productId,pkg=$appPackage,connectState=$connectState,online=$connected"

    // An empty battery list or any failure in conversion leaves out the battery segment entirely,
    // instead of adding a dangling comma.
    return if (batteryDescription.isNullOrBlank()) {
        base
    } else {
        "$base,$batteryDescription"
    }
}

internal fun Collection<Device>.safeLogString(maxCount: Int = 5): String {
    // Size is read outside runCatching so the fallback can still report it.
    val originalSize = size
    return runCatching {
        val visibleIds = this.asSequence()
            .take(maxCount)
            .map { it.myDeviceId }
            .toList()
        // With 7 devices and the default maxCount of 5, the result is "count=7,ids=[...five
        // ids...],...".
        val overflow = if (originalSize > maxCount) ",..." else ""
        "count=$originalSize,ids=$visibleIds$overflow"
    }.getOrElse { "count=$originalSize" }
}
