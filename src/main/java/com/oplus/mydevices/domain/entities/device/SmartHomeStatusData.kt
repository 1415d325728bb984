package com.oplus.mydevices.domain.entities.device

/**
 * 卡片状态数据类，封装所有卡片变体所需的状态信息
 */
data class SmartHomeStatusData(
    val smartCardStatusText: String,
    val mediumCardStatusText: String,
    val homeCardStatusText: String,
    val overallStatusText: String,
    val prominentHint: String,
    val prominentValue: String,
    val controlComponent: String,
    val approval: Boolean,
    val roomName: String,
    val pid: String,
    val categoryCode: String,
    val manufacCode: String,
    val online: Boolean,
    val notApprovalText: String,
)
