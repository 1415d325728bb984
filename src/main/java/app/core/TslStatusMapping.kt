/*
 * Pairs a status key with its value mapping rule, two priority levels and an optional text
 * generator that takes a DeviceInfo and a nullable translate function.
 */
package app.core

import com.oplus.mydevices.domain.entities.device.DeviceInfo

data class TslStatusMapping(
    val key: String,
    val valueMappingRule: ValueMappingRule,
    val primaryPriority: Int, // 第一优先级
    val secondaryPriority: Int, // 第二优先级
    val format : Boolean = false,//是否需要格式化
    val useCustomGenerator: Boolean = false,
    val customTextGenerator: ((deviceInfo: DeviceInfo, translate: ((String) -> String?)?) -> String?)? = null
)
