package com.oplus.mydevices.domain.entities.config

import com.oplus.mydevices.domain.entities.model.SupportCategoryCode

/**
 * desc   : 我的设备支持的设备分类
 **/
data class SupportDeviceCategory(
    var categoryCode: SupportCategoryCode,
    var name: Int,// 对应分类的名称
    var icon: Int,// 对应分类的icon
    var briefIntroduction: Int,// 分类简介
    var supportPhone: Boolean, // 是否支持关联手机
    var supportTable: Boolean, // 是否支持关联平板
)
