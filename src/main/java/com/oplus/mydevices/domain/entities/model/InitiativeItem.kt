package com.oplus.mydevices.domain.entities.model

//主动逻辑部分
data class InitiativeItem(
    val min: Double = 0.0, val max: Double = 0.0, val key: String, val format: ValueFormat,
    val value: String? = null, val operator: LogicOperator = LogicOperator.OTHER
)
