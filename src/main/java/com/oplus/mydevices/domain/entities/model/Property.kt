package com.oplus.mydevices.domain.entities.model

/**
 * 描述:    属性模型
 */
data class Property(
    val unit: String? = null,
    val min: String? = null,
    val siid: Int = 0,
    val iid: Int = 0,
    val max: String? = null,
    val name: String? = null,
    val format: ValueFormat? = null,
    val options: Map<String, OptionsItem>? = null,
    val icon: String? = null,
    val step: Int = 0,
    val id: String,
    val value: Any? = null
)
