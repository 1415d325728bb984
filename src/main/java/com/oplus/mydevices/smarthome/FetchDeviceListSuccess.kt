package com.oplus.mydevices.smarthome

import com.heytap.smarthome.iot.api.platform.bean.MyDeviceStatusBeanNew

internal suspend fun SmartHomeManager.fetchDeviceListSuccess(
    idList: List<String>,
    list: List<MyDeviceStatusBeanNew>,
    isResume: Boolean,
    location: String
) {
    // Passes isScanNotify = true, so these statuses are recorded; fetchDeviceStatusByIdsSuccess
    // does not pass it.
    onStatusSuccess(
        requestIds = idList,
        list = list,
        isResume = isResume,
        location = location,
        isScanNotify = true
    )
}
