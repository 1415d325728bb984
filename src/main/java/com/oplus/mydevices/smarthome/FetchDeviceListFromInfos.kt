/*
 * Turns fetched device info beans into the manager's device list, with each entry filled from
 * cached status, then requests live status for the same ids. On success the statuses go to
 * onStatusSuccess with isScanNotify set to true; on error the whole id list is reported through
 * onErrorCallback. An empty input makes no status request and clears the devices instead.
 */
package com.oplus.mydevices.smarthome

import app.core.DebugFlags
import app.core.DeviceMapper
import app.core.Logger2
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceInfoBeanNew

internal suspend fun SmartHomeManager.fetchDeviceListFromInfos(
    logTag: String,
    isResume: Boolean,
    location: String,
    infoBeans: List<MyDeviceInfoBeanNew>
) {
    val infoList = ArrayList(infoBeans)
    if (DebugFlags.isDebug()) {
        Logger2.log("SmartHomeManager", "$logTag: ${infoList.size}")
    }
    val deviceInfoList = infoList.map { bean ->
        getDeviceStatusFromCache(DeviceMapper.toDeviceInfoFromInfoBean(bean))
    }
    // deviceList holds the cached-status entries until onStatusSuccess handles the live status.
    deviceList = deviceInfoList
    setDeviceSyncPending(false)
    val idList = infoList.map { it.deviceId }
    if (idList.isNotEmpty()) {
        smartHomeAction.getDeviceStatus(
            idList,
            onSuccess = { list ->
                onStatusSuccess(
                    requestIds = idList,
                    list = list,
                    isResume = isResume,
                    location = location,
                    isScanNotify = true
                )
            },
            onStart = { },
            onError = { code, _ ->
                onErrorCallback(idList, code)
            }
        )
    } else {
        clearDevices()
    }
}
