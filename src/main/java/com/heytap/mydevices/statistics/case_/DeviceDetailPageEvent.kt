/*
 * Reports device detail page events to a lazily created statistics proxy, packing each event's
 * values into a string-keyed map and sending it on a background coroutine.
 */
package com.heytap.mydevices.statistics.case_

import app.core.Logger2
import com.heytap.mydevices.statistics.Statistics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object DeviceDetailPageEvent {
    private val TAG = DeviceDetailPageEvent::class.java.simpleName
    /**
     * SupervisorJob keeps one failed report from cancelling the scope, so later events still
     * launch.
     */
    private val mWorkScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private const val KEY_TYPE = "key_type"
    private const val DEVICE_TYPE = "device_type"
    private const val ERROR_CODE = "error_code"
    private const val ERROR_MSG = "error_msg"

    /**
     * Public codes that callers can pass as code to deviceErrorValue.
     */
    const val ERROR_CODE_OTHER = "0"
    const val ERROR_CODE_BATTERY = "1"
    const val ERROR_CODE_CONNECT = "2"

    /**
     * First accessed inside a launched coroutine, so creation runs on an IO thread; the null-safe
     * calls skip reporting if it is null.
     */
    private val deviceDetailPageStatistics by lazy {
        Statistics.create(DeviceDetailPageStatistics::class.java)
    }

    fun clickJumpDetailPage(type: String?) {
        // Null, empty or whitespace-only types are logged and dropped without launching anything.
        if (type == null || type.isBlank()) {
            Logger2.warn(TAG, "clickJumpDetailPage type is valid")
            return
        }
        mWorkScope.launch {
            deviceDetailPageStatistics?.clickJumpDetailPage(mapOf(KEY_TYPE to type))
        }
    }
    /**
     * 设备错误率
     */
    fun deviceErrorValue(type: String, code: String, msg: String) {
        // Unlike clickJumpDetailPage, the arguments are sent as given, blank or not.
        mWorkScope.launch {
            deviceDetailPageStatistics?.deviceErrorValue(
                mapOf(
                    DEVICE_TYPE to type,
                    ERROR_CODE to code,
                    ERROR_MSG to msg
                )
            )
        }
    }

}
