/*
 * Turns raw device facts (type, headset flag, connect state, battery flag) into a card display
 * state through a single pass in fromDeviceData. The indicator type is chosen first and decides
 * whether a light color exists. The subtitle mode is chosen before the status icon because the
 * icon rule reads it.
 */
package com.oplus.mydevices.domain.entities.cards

import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceType

data class DeviceCardDisplayState(
    val indicatorType: IndicatorType,
    val indicatorLightColor: IndicatorLightColor? = null,
    val subTitleDisplayMode: SubTitleDisplayMode,
    val connectStateCategory: ConnectStateCategory,
    val statusIconType: StatusIconType
) {
    companion object {
        fun fromDeviceData(
            type: DeviceType?,
            hasHeadset: Boolean,
            connectState: ConnectState,
            hasBattery: Boolean
        ): DeviceCardDisplayState {

            // 根据设备类型决定指示器类型
            val indicatorType = when (type) {
                // TV, lamp, air conditioner and camera show an image; any other type, including a
                // null type, gets a light.
                DeviceType.TV, DeviceType.LAMP, DeviceType.AIR_CONDITIONER, DeviceType.CAMERA -> IndicatorType.IMAGE
                else -> IndicatorType.LIGHT
            }

            // 根据连接状态确定指示灯颜色
            val indicatorLightColor = if (indicatorType == IndicatorType.LIGHT) {
                when (connectState) {
                    ConnectState.CONNECTED,
                    ConnectState.ON_LINE,
                    ConnectState.COORDINATED -> IndicatorLightColor.CONNECT

                    ConnectState.DISCOVERED,
                    ConnectState.CONNECTING -> IndicatorLightColor.DISCOVER

                    else -> IndicatorLightColor.DISCONNECT
                }
            } else {
                // Image indicators carry no light color, so the field keeps its null default.
                null
            }

            // 根据电量和耳机赋能状态确定副标题显示方式
            val subTitleDisplayMode = when {
                // A headset without battery falls through to TITLE_ONLY, because battery is
                // required for both headset and battery modes.
                hasBattery && hasHeadset -> SubTitleDisplayMode.HEADSET_BATTERY
                hasBattery -> SubTitleDisplayMode.BATTERY_ONLY
                else -> SubTitleDisplayMode.TITLE_ONLY
            }

            // 确定连接状态大类
            val connectStateCategory = when (connectState) {
                // Only these three states count as disconnected; every other state, including
                // DISCOVERED and CONNECTING, is CONNECTED even though their light is DISCOVER.
                ConnectState.UNDISCOVERED,
                ConnectState.DISCONNECTED,
                ConnectState.OFF_LINE -> ConnectStateCategory.DISCONNECTED

                else -> ConnectStateCategory.CONNECTED
            }


            // 根据连接状态确定状态图标类型
            val statusIconType = when {
                // Screen cast needs all three conditions; for example, a coordinated TV with
                // battery gets TITLE-less BATTERY_ONLY and so NONE.
                connectState == ConnectState.COORDINATED &&
                        (type == DeviceType.CAR || type == DeviceType.TV) &&
                        subTitleDisplayMode == SubTitleDisplayMode.TITLE_ONLY ->
                    StatusIconType.SCREEN_CAST
                else -> StatusIconType.NONE
            }

            return DeviceCardDisplayState(
                indicatorType = indicatorType,
                indicatorLightColor = indicatorLightColor,
                subTitleDisplayMode = subTitleDisplayMode,
                connectStateCategory = connectStateCategory,
                statusIconType = statusIconType
            )
        }
    }
}
