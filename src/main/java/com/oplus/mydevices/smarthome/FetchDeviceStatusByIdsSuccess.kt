package com.oplus.mydevices.smarthome

import com.heytap.smarthome.iot.api.platform.bean.MyDeviceStatusBeanNew

internal suspend fun SmartHomeManager.fetchDeviceStatusByIdsSuccess(
    ids: List<String>,
    isResume: Boolean,
    location: String,
    list: List<MyDeviceStatusBeanNew>
) {
    // Unlike the full list fetch, this does not pass isScanNotify = true.
    onStatusSuccess(ids, list, isScanNotify = false, location = location, isResume = isResume)
}
