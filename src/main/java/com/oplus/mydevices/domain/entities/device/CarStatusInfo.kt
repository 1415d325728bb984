package com.oplus.mydevices.domain.entities.device

/**
 *  汽车状态信息
 */
data class CarStatusInfo(
    val batteryEnduranceMileage: Int,
    val oilEnduranceMileage: Int,
    val totalEnduranceMileage: Int,
    var companyImg: String?,
    var isRefreshing: Boolean = false,
    var state: CarState?,
    var msg: CarMessage?,
)
