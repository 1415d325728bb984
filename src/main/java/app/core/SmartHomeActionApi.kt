package app.core

import com.heytap.smarthome.iot.api.platform.bean.MyDeviceInfoBeanNew
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceStatusBeanNew

/** What the smart-home manager asks of the smart-home SDK: devices, their status, control and the long connection. */
interface SmartHomeActionApi {

    /** Starts the SDK; false when it could not start. */
    fun init(): Boolean

    fun unbindDevice(device: Device, onStart: () -> Unit, onError: (Int, String) -> Unit, onSuccess: () -> Unit)

    fun isSmarthomeAppInstalled(): Boolean

    fun isLongConnected(): Boolean

    fun unsubscribeAll()

    /** The account's device list; throws when the SDK answers with an error. */
    suspend fun getDeviceList(): List<MyDeviceInfoBeanNew>

    fun disconnectAndRelease()

    fun fetchDeviceList(onSuccess: suspend (List<MyDeviceInfoBeanNew>) -> Unit, onError: ((Int, String) -> Unit)?)

    /** Opens [uri] in the smart-home app; [location] tells where from. */
    fun jump(uri: String, location: String)

    fun getDeviceStatus(
        ids: List<String>,
        onSuccess: suspend (List<MyDeviceStatusBeanNew>) -> Unit,
        onStart: suspend (List<String>) -> Unit,
        onError: suspend (Int, String) -> Unit
    )

    fun addDevicesChangedListener(
        statusChangedListener: suspend (String, List<MyDeviceStatusBeanNew.MyDevicePropertyNew>?) -> Unit,
        deviceInfoChangedListener: suspend (String, String, Any) -> Unit,
        deviceNumChangedListener: suspend (List<String>, String, String) -> Unit
    )

    fun requestCtrlDevice(deviceId: String, productId: String, code: String, cardSpec: Int, value: Any, onError: ((Int, String) -> Unit)?)

    fun logout()
}
