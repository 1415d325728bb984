/*
 * Describes one refresh of the quick card list: the full current data plus the ids added, removed
 * and updated. Callers can fold the three id lists into one distinct list, or check whether any of
 * them is non-empty.
 */
package com.oplus.mydevices.domain.entities.cards

/**
 * 快应用卡片更新事件
 * 用于描述快应用设备的更新操作
 *
 * @param allData 全部设备数据列表
 * @param addedIds 需要新增的快应用设备ID列表
 * @param removedIds 需要删除的快应用设备ID列表
 * @param updatedIds 需要更新的快应用设备ID列表
 * @param isOrderChanged 排序是否变化
 */
data class QuickCardUpdateEvent(
    val allData: List<QuickCardDeviceData>,
    val addedIds: List<String> = emptyList(),
    val removedIds: List<String> = emptyList(),
    val updatedIds: List<String> = emptyList(),
    val isOrderChanged: Boolean = false
) {

    /**
     * 获取所有相关的设备ID集合（去重）
     */
    fun getAllAffectedIds(): List<String> {
        // The lists join in the order added, removed, updated, and distinct keeps each id's first
        // position. For example, added [a], removed [b] and updated [a, c] give [a, b, c].
        return (addedIds + removedIds + updatedIds).distinct()
    }

    /**
     * 检查是否存在结构性变更（增删改）
     */
    fun hasStructuralChanges(): Boolean {
        // isOrderChanged is not checked, so an event that only reorders the list returns false.
        return addedIds.isNotEmpty() || removedIds.isNotEmpty() || updatedIds.isNotEmpty()
    }

    // 自定义toString方法
    override fun toString(): String {
        // Each element of allData is printed by QuickCardDeviceData.toString, so device ids and
        // names appear masked here too.
        return "QuickCardUpdateEvent(allData=$allData, " +
                "addedIds=$addedIds, removedIds=$removedIds, updatedIds=$updatedIds, " +
                "isOrderChanged=$isOrderChanged)"
    }
}
