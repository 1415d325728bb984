package com.oplus.mydevices.domain.entities.model

/**
 * 待替换属性
 */
data class ReplaceableProperty(
    val type: String,
    val id: String,
    val property: String,
    val value: String
)
