/*
 * Bundles one device's identity, type, status, icon, click events and optional connection and
 * coordination state; batteryList defaults to an empty list, connectState and coordinationType
 * default to null, and extraMap is the only reassignable property.
 */
package com.oplus.mydevices.domain.entities.plugin

import app.core.AddressMasker
import androidx.annotation.Keep
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SynergyCoordinationState

/**
 * 设备面板中实际使用到的设备参数
 */
@Keep
data class PanelDevice(
    val deviceId: String,
    val deviceType: DeviceType,
    val secondaryDeviceType: Int?,
    val batteryList: List<BatteryInfo> = emptyList(),
    var extraMap: Map<String, Any>?,
    val name: String,
    val deviceStatus: DeviceStatus,
    val iconUri: String,
    val deviceState: Int, //设备数据同步的状态，0: 未信任 1: 已信任 2: 系统设置中断开，3：系统设置中删除
    val clickEvents: List<ClickEvent>,
    val deviceItemType: DeviceItemType,
    val connectState: ConnectState? = null,
    val coordinationType: SynergyCoordinationState? = null
) {
    /**
     * Replaces only the generated data-class toString; equals, hashCode and copy still cover every
     * constructor property, including extraMap.
     */
    override fun toString(): String {
        // deviceId and name are passed through AddressMasker.mask before output, every other
        // property is printed as is, and deviceStatus is wrapped in single quotes.
        return "PanelDevice(deviceId=${AddressMasker.mask(deviceId)}, deviceType=$deviceType, secondaryDeviceType=$secondaryDeviceType, batteryList=$batteryList, extraMap=$extraMap, name=${AddressMasker.mask(name)}, deviceStatus='$deviceStatus', iconUri=$iconUri, deviceState=$deviceState, clickEvents=$clickEvents, deviceItemType=$deviceItemType, connectState=$connectState, coordinationType=$coordinationType)"
    }
}
