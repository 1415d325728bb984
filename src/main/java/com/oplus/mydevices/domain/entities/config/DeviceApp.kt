package com.oplus.mydevices.domain.entities.config

/**
 * desc   : 设备相关联的应用信息
 **/
data class DeviceApp(
    val app: String, // 对应app的名字
    val packageName: String, // 对应app的包名
    val minSupportVersion: Long,  // app的最低版本号
    val minOsVersion: Int,  // 最低系统版本号
    val associateStart: Boolean, // 是否需要联合启动
    var aboutVisibility: Boolean, // 应用详情-关于中是否展示
    var isSupportDetailPanel: Boolean? = false, // app当前版本是否支持详情页,默认不支持
    var delDeviceMethod: DelDeviceMethod? = DelDeviceMethod.NONE, // 删除设备的方式
)
