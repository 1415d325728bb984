package com.oplus.mydevices.domain.entities.linkage

import com.oplus.mydevices.domain.entities.device.BatteryInfo

/**
 * One capsule shown for a device, sent as JSON from the core to the capsule window and the
 * seedling card. [deviceId] is the device's myDeviceId; [showType] is a [CapsuleShowType] value.
 */
data class CapsuleInfo(
    val deviceId: String? = null,
    val videoUri: String? = null,
    val mac: String? = null,
    val iconUri: String = "",
    val title: String = "",
    val subTitle: String = "",
    val capsuleType: CapsuleType = CapsuleType.CONNECT,
    val deviceModel: String? = null,
    val batteryInfoList: List<BatteryInfo>? = null,
    val showType: Int = CapsuleShowType.SHOW_UNKNOWN
)
