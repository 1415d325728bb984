package app.core

import com.heytap.smarthome.iot.api.mydevice.bean.MyDeviceListBean
import com.heytap.smarthome.iot.api.platform.bean.NetResponseDevicesStatusNew.DeviceStatusBeanNew

/** What the compat smart-home manager asks of the older smart-home SDK API: devices, their status and the long connection. */
interface SmarthomeAction {

    /** Starts the SDK; false when it could not start. */
    fun initSdk(): Boolean

    fun addDevicesChangedListener(
        statusChangedListener: suspend (DeviceStatusBeanNew) -> Unit,
        deviceInfoChangedListener: suspend (List<String>, String, String) -> Unit
    )

    fun isSmarthomeAppInstalled(): Boolean

    fun isLongConnectionEstablished(): Boolean

    fun unsubscribeAllTopics()

    /** The account's device list; throws when the SDK answers with an error. */
    suspend fun getDeviceList(): List<MyDeviceListBean>

    fun disconnectAndRelease()

    fun getDeviceList(deviceListFunc: suspend (List<MyDeviceListBean>) -> Unit, failureFunc: ((Int, String) -> Unit)?)

    fun getDeviceStatus(
        ids: List<String>,
        responseFunc: suspend (List<DeviceStatusBeanNew>?) -> Unit,
        isLoadingDeviceFunc: suspend (List<String>?) -> Unit,
        failureFunc: ((Int, String) -> Unit)?
    )

    fun logout()
}
