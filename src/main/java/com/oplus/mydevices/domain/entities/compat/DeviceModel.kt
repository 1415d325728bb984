package com.oplus.mydevices.domain.entities.compat

import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceEventMessage
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SynergyCoordinationState

/**
 * A device as a device-maker app reports it, as JSON through its provider or in the "devices"
 * key of a linkage bundle. toDeviceInfo maps it to a DeviceInfo, toDeviceModel maps back.
 */
data class DeviceModel(
    val deviceId: String,
    val macAddress: String,
    val modelId: String? = null,
    val name: String? = null,
    val type: DeviceType? = null,
    val connection: Connection? = null,
    val iconUrl: String? = null,
    val isActive: Boolean = false,
    val status: Int = 0,
    val timestamp: Long = 0,
    val data: String? = null,
    val feature: Int = 0,
    val versionCode: Long = 0,
    val connectProtocol: Int = 0,
    val batteryInfoList: List<BatteryInfo>? = null,
    val shortcuts: List<ShortcutMenu>? = null,
    val deviceEventMessage: DeviceEventMessage? = null,
    val cardStyle: Int = 0,
    val videoUrl: String? = null,
    val deviceSecondaryType: Int? = null,
    val useState: UseState? = null,
    val mConnectState: ConnectState? = null,
    var mDeviceIcon: Int = 0,
    val mIsSupportDeviceLinkage: Boolean = false,
    val mIsSupportMultiConnect: Boolean = false,
    val mIsSupportAudioConnect: Boolean = false,
    val linkageVersion: Int = 0,
    val autoSwitch: Boolean = true,
    val isSupportNoiseCanceling: Boolean = false
) {
    /**
     * The device's link to the phone; coordinationState is set for synergy devices only.
     */
    data class Connection(
        val connectState: ConnectState? = null,
        val connectTime: Long = 0,
        val disconnectTime: Long = 0,
        val coordinationState: SynergyCoordinationState? = null
    )
}
