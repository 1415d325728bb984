/*
 * Holds one device's quick card state as an immutable value: connection, subtitles, shortcuts,
 * battery readings and abnormal status, each with an empty, false or null default. Four mutable
 * properties sit outside the constructor, so equals, hashCode and copy ignore them, and copy
 * leaves them null on the new instance. They are also marked transient on the JVM, so field-based
 * serializers skip them. The custom toString masks the id and name through AddressMasker and
 * prints only a subset of the fields, so logs do not show raw identifiers.
 */
package com.oplus.mydevices.domain.entities.cards

import app.core.AddressMasker
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.plugin.DeviceStatus

/**
 * 快捷卡片设备数据
 * 快应用设备数据类，用于存储和传递快应用设备相关信息
 */
data class QuickCardDeviceData(
    val id: String = "",           // 设备唯一标识符
    val name: String = "",         // 设备名称
    val icon: String = "",         // 设备图标URL
    val modelId: String = "",      // 设备模型ID
    val connectState: String = "", // 连接状态
    val subTitle: DeviceStatus? = null,       // 默认副标题
    val smartHome4x2SubTitle: DeviceStatus? = null, // 4x2副标题
    val smartHomeSubTitle: DeviceStatus? = null,    // 智能家居副标题
    val packageName: String = "",  // 包名
    val shortcuts: List<DeviceShortcut> = emptyList(), // 快捷控制
    val type: String = "",         // 设备类型
    val isShowBattery: Boolean = false,     // 是否显示电量
    val isShowSubTitle: Boolean = false,    // 是否显示副标题
    val isConnected: Boolean = false,       // 是否已连接
    val batteryLeft: BatteryInfo? = null,   // 左耳电量信息
    val batteryRight: BatteryInfo? = null,  // 右耳电量信息
    val batteryMain: BatteryInfo? = null,   // 主设备电量信息
    val batteryMin: BatteryInfo? = null,    // 最小值电量
    val isAnyBattery: Boolean? = null,      // 是否使用任意电量
    val isSupportMutiBattery: Boolean = false,  // 是否支持多电量模式
    val mutiBatteryType: String = "",           // 多电量类型
    val abnormalState: DeviceAbnormalState = DeviceAbnormalState.NONE,  // 异常状态
    val abnormalText: String = "",              // 异常提示文本
    val isAnyEvent: Boolean = false,            // 是否有事件
    val color: String? = null                   // 设备颜色
) {
    // 卡片显示状态
    @Transient
    var displayState: DeviceCardDisplayState? = null

    // 原始图片地址
    @Transient
    var originalIconUri: String? = null

    // 标识卡片类型
    @Transient
    var secondaryType: Int? = null

    // 设备类型
    @Transient
    var deviceType: DeviceType? = null

    /**
     * Only a factory for a placeholder instance lives here; it needs no shared state.
     */
    companion object {
        /**
         * 创建空数据
         */
        fun createEmpty(id: String): QuickCardDeviceData {
            // Every other field takes its default: empty strings, null subtitles and batteries,
            // false flags, an empty shortcut list and DeviceAbnormalState.NONE. The four body
            // properties also start as null, so callers must set them after creation if they need
            // them.
            return QuickCardDeviceData(id = id)
        }
    }

    // ============ 脱敏输出 ============

    override fun toString(): String =
        "QuickCardDeviceData(id='${AddressMasker.maskId(id)}', " +
                " name='${AddressMasker.maskName(name)}', " +
                " icon='$icon', " +
                " modelId='$modelId', " +
                " connectState=$connectState, " +
                " packageName=$packageName, " +
                " subTitle=$subTitle, " +
                " shortcuts=$shortcuts, " +
                " type=$type, " +
                " isShowBattery=$isShowBattery, " +
                " isShowSubTitle=$isShowSubTitle, " +
                " isConnected=$isConnected, " +
                " batteryMain=$batteryMain, " +
                " batteryLeft=$batteryLeft, " +
                " batteryRight=$batteryRight"

}
