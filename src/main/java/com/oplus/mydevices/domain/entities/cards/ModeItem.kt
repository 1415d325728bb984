package com.oplus.mydevices.domain.entities.cards

/**
 * equals and hashCode include icon, which is var, so changing icon changes equality.
 */
data class ModeItem(
    val enumValue: Int, // 模式编号
    val name: String, // 模式名
    var icon: String, // 模式图标
    val state: Int, // 模式状态
)
