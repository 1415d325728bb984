package app.core

import com.oplus.mydevices.domain.entities.device.TSLItem

/**
 * Whether this mapping gives a subtitle for [item]: the item is the mapping's key and, where the
 * rule maps values, its value (as text) is one of the mapped values.
 */
fun TslStatusMapping.shouldApply(item: TSLItem): Boolean {
    if (item.id != key) return false
    return !valueMappingRule.needMapping || valueMappingRule.valueTextIdMap.containsKey(item.value.toString())
}
