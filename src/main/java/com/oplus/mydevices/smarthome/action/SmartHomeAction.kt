/*
 * Adapts an IoT device-manager SDK, reached through SmarthomeApi, to SmartHomeActionApi: it
 * fetches device lists and statuses, controls and unbinds devices, and manages long-connection
 * subscriptions and change listeners. init must run first, because most SDK calls go through the
 * cached iotApi and are skipped while it is null; unbindDevice is the exception, re-running
 * initSdk and using the SDK manager directly. SDK callbacks are relaunched as caller callbacks on
 * workScope or updateScope, and exceptions from list, status and change callbacks are caught and
 * logged. Failure codes pass through smarthomeApi.handleErrorCode before reaching the caller.
 * getDeviceList wraps the callback-based fetchDeviceList in a suspending call guarded by a mutex
 * and a one-second throttle.
 */
package com.oplus.mydevices.smarthome.action

import android.content.Context
import com.heytap.smarthome.iot.api.platform.IoTDeviceManagerApiNew
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceInfoBeanNew
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceStatusBeanNew
import com.heytap.smarthome.iot.api.platform.inter.BaseIoTCallback
import com.heytap.smarthome.iot.api.platform.inter.DeviceInfoChangedLisenerNew
import com.heytap.smarthome.iot.api.platform.inter.GetDeviceStatusListenerNew
import com.heytap.smarthome.iot.api.platform.inter.GetMyDeviceListListenerNew
import com.heytap.smarthome.iot.longconnect.connect.SubResultCallback
import com.oplus.mydevices.domain.entities.requestbean.UnbindDeviceIdsBean
import app.core.Device
import app.core.Logger2
import app.core.SmartHomeActionApi
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SmartHomeAction(
    private val context: Context,
    private var smarthomeApi: SmarthomeApi,
    private val workScope: CoroutineScope,
    private val updateScope: CoroutineScope
) : SmartHomeActionApi {

    /**
     * Null until init runs; every use is a safe call, so most methods silently do nothing before
     * init.
     */
    private var iotApi: IoTDeviceManagerApiNew? = null
    /**
     * Held for the whole wait in getDeviceList, so a second caller suspends until the first one's
     * continuation is resumed or cancelled.
     */
    private val mutex = Mutex()
    /**
     * Wall-clock millis of the last fetchDeviceList that passed the throttle; getDeviceList
     * compares it before and after the call to learn whether a request went out.
     */
    private var lastRequestTime = 0L


    /**
     * The manager is cached whatever initSdk returns, so a false result still leaves iotApi set if
     * the SDK supplies one.
     */
    override fun init(): Boolean {
        val initResult = smarthomeApi.initSdk()
        iotApi = smarthomeApi.ioTDeviceManagerApiNew
        return initResult
    }

    override fun unbindDevice(
        device: Device,
        onStart: () -> Unit,
        onError: (Int, String) -> Unit,
        onSuccess: () -> Unit,
    ) {
        // The unbind endpoint takes a list of ids; here it always holds exactly this device's
        // myDeviceId.
        val deviceList = mutableListOf(device.myDeviceId)
        val bean = UnbindDeviceIdsBean(deviceList)
        // initSdk is called again and the manager is read directly instead of iotApi, so this
        // request does not depend on init having run.
        smarthomeApi.initSdk()
        smarthomeApi.ioTDeviceManagerApiNew.postRequest(
            "/v1/c2s/device/unbind",
            bean,
            UnbindDeviceCallback(onStart, this, onError, onSuccess)
        )
    }

    override fun isSmarthomeAppInstalled(): Boolean {
        return smarthomeApi.isSmarthomeAppInstalled
    }

    override fun isLongConnected(): Boolean {
        // Reports false before init, since iotApi is still null.
        return iotApi?.isLongConnected() ?: false
    }


    override fun unsubscribeAll() {
        iotApi?.unSubscribeAllTopic(UnsubscribeAllCallback("unsubscribeAllTopic", this))
    }

    /**
     * The mutex lets only one caller wait on a device-list fetch at a time. The result is
     * delivered through fetchDeviceList's callbacks, or an exception is thrown when no request
     * was sent.
     */
    override suspend fun getDeviceList(): List<MyDeviceInfoBeanNew> {
        Logger2.info(LOG_TAG, "getDeviceList.")
        return mutex.withLock {
            suspendCancellableCoroutine { continuation ->
                val previousRequestTime = lastRequestTime
                val api = iotApi
                fetchDeviceList({ list ->
                    if (continuation.isActive) {
                        continuation.resume(list)
                    }
                }, { _, msg ->
                    if (continuation.isActive) {
                        continuation.resumeWithException(Exception(msg))
                    }
                })
                // The api null check is needed too, because fetchDeviceList advances
                // lastRequestTime before its safe call even when iotApi is null.
                if (api == null || lastRequestTime == previousRequestTime) {
                    if (continuation.isActive) {
                        continuation.resumeWithException(Exception("device list request not sent."))
                    }
                }
            }
        }

    }

    override fun disconnectAndRelease() {
        Logger2.info(LOG_TAG, "disconnectAndRelease.")
        iotApi?.dissconnectAndRelease()
    }

    override fun fetchDeviceList(
        onSuccess: suspend (List<MyDeviceInfoBeanNew>) -> Unit,
        onError: ((Int, String) -> Unit)?
    ) {
        // Ignore requests made within a second of the previous one
        if (abs(System.currentTimeMillis() - lastRequestTime) < 1_000) {
            // Neither onSuccess nor onError runs on this path, so direct callers get no signal;
            // abs also throttles when the clock moved backwards, e.g. previous 10_000 and now
            // 9_700 gives 300 and the call is skipped.
            Logger2.info(
                LOG_TAG,
                "getDeviceList at a short time, just return."
            )
            return
        }
        // Set before the iotApi null check, so even a call that sends nothing starts a new
        // one-second window.
        lastRequestTime = System.currentTimeMillis()

            iotApi?.getDeviceList(object : GetMyDeviceListListenerNew {
                override fun onComplete() {
                    Logger2.debugWithTag(
                        LOG_TAG,
                        "onComplete: getDeviceList",
                    )
                }

                override fun onError(
                    code: Int,
                    msg: String?
                ) {
                    Logger2.errorWithTag(
                        LOG_TAG,
                        "get device list failed, code: $code, msg: $msg"
                    )
                    // The error goes to workScope after handleErrorCode, and a null message
                    // becomes an empty string for the caller.
                    workScope.launch {
                        smarthomeApi.handleErrorCode(code)
                        onError?.invoke(code, msg ?: "")
                    }
                }

                override fun onSuccess(list: List<MyDeviceInfoBeanNew>?) {
                    // A null list is delivered as an empty list; an exception thrown by the
                    // caller's suspend callback is logged and dropped.
                    updateScope.launch {
                        try {
                            Logger2.debugWithTag(
                                LOG_TAG,
                                "getDeviceList onSuccess, device size: ${list?.size}"
                            )
                            onSuccess.invoke(list ?: listOf())
                        } catch (e: Exception) {
                            Logger2.error(
                                LOG_TAG, "device list func invoke error!", e
                            )
                        }
                    }
                }

                override fun onStart() {
                    Logger2.debugWithTag(
                        LOG_TAG,
                        "onStart getDeviceList",
                    )
                }
            })
    }

    override fun jump(
        uri: String,
        location: String,
    ) {
        // Runs on workScope; nothing is reported back if iotApi is null or the jump fails.
        workScope.launch {
            getIotApi()?.jumpHeythings(uri, location)
        }
    }

    override fun getDeviceStatus(
        ids: List<String>,
        onSuccess: suspend (List<MyDeviceStatusBeanNew>) -> Unit,
        onStart: suspend (List<String>) -> Unit,
        onError: suspend (Int, String) -> Unit
    ) {
        // Subscriptions are requested first, immediately or once the long connection comes up, but
        // the status request below is issued whatever the connection outcome.
        connectAndSubscribe(ids)

        iotApi?.getDeviceStatus(ids,
            object : GetDeviceStatusListenerNew {
                override fun onComplete() {
                    Logger2.debugWithTag(LOG_TAG, "onComplete: getDeviceStatus")
                }

                override fun onStart() {
                    Logger2.debugWithTag(LOG_TAG, "onStart: getDeviceStatus")
                    // The caller's onStart receives the same ids that were requested.
                    updateScope.launch {
                        onStart.invoke(ids)
                    }
                }

                override fun onSuccess(list: List<MyDeviceStatusBeanNew>?) {
                    Logger2.debugWithTag(LOG_TAG, "onSuccess: getDeviceStatus")
                    updateScope.launch {
                        try {
                            // A null or empty status list is reported through onError with code -1
                            // and "empty list." rather than as success.
                            if (list != null && list.isNotEmpty()) {
                                onSuccess.invoke(list)
                            } else {
                                onError.invoke(-1, "empty list.")
                            }
                        } catch (e: Exception) {
                            Logger2.error(
                                LOG_TAG, "status response invoke error!", e
                            )
                        }
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    Logger2.errorWithTag(
                        LOG_TAG, "get device status failed, code: $code, msg: $msg"
                    )
                    // Unlike fetchDeviceList, status errors are delivered on updateScope.
                    updateScope.launch {
                        smarthomeApi.handleErrorCode(code)
                        onError.invoke(code, msg ?: "")
                    }
                }

            })
    }

    /**
     * Each of the three SDK events is relaunched on updateScope, and an exception from a caller
     * listener only produces a log entry.
     */
    override fun addDevicesChangedListener(
        statusChangedListener: suspend (String, List<MyDeviceStatusBeanNew.MyDevicePropertyNew>?) -> Unit,
        deviceInfoChangedListener: suspend (String, String, Any) -> Unit,
        deviceNumChangedListener: suspend (List<String>, String, String) -> Unit
    ) {
        iotApi?.addDeviceStatusChangeListener { id, deviceStatus ->
            Logger2.info(LOG_TAG, "on device status changed.")
            updateScope.launch {
                try {
                    statusChangedListener.invoke(id, deviceStatus)
                } catch (e: Exception) {
                    Logger2.error(
                        LOG_TAG, "device status changed invoke error!", e
                    )
                }
            }
        }
        iotApi?.addSubDeviceInfoChangeLisener(object : DeviceInfoChangedLisenerNew {
            override fun onDeviceInfoChanged(deviceId: String, type: String, data: Any) {
                Logger2.debugWithTag(
                    LOG_TAG,
                    "onDeviceInfoChanged: deviceIds=$deviceId,type=$type,data=$data"
                )
                updateScope.launch {
                    try {
                        deviceInfoChangedListener.invoke(deviceId, type, data)
                    } catch (e: Exception) {
                        Logger2.error(
                            LOG_TAG, "device info changed invoke error!", e
                        )
                    }
                }
            }

            override fun onDeviceNumChanged(deviceIds: MutableList<String>, type: String, data: String) {
                Logger2.debugWithTag(
                    LOG_TAG,
                    "onDeviceNumChanged: deviceIds=$deviceIds,type=$type,data=$data"
                )
                // Receives the SDK's MutableList of ids and passes it on unchanged as a List.
                updateScope.launch {
                    try {
                        deviceNumChangedListener.invoke(deviceIds, type, data)
                    } catch (e: Exception) {
                        Logger2.error(
                            LOG_TAG, "device info changed invoke error!", e
                        )
                    }
                }
            }
        })

    }

    /**
     * onError is the only feedback the caller can get; success is only logged by
     * CtrlDeviceCallback.
     */
    override fun requestCtrlDevice(
        deviceId: String, productId: String, code: String, cardSpec: Int, value: Any, onError: ((Int, String) -> Unit)?
    ) {
        Logger2.debugWithTag(
            LOG_TAG,
            "requestCtrlDevice: did=$deviceId,code=$code,value=$value,cardSpec=$cardSpec"
        )
        workScope.launch {
            // The SDK takes productId after cardSpec, unlike this method's parameter order.
            getIotApi()?.requestConDevice(
                deviceId, code, cardSpec, productId, value,
                CtrlDeviceCallback(this@SmartHomeAction, onError, deviceId, code, value)
            )
        }
    }

    override fun logout() {
        iotApi?.onLogout()
    }

    /**
     * When already connected, both subscriptions are made at once; otherwise they are made in the
     * connection callback only when it reports true, and a false report is just logged. With
     * iotApi null neither branch does anything.
     */
    fun connectAndSubscribe(ids:List<String>) {
        if (iotApi != null && iotApi?.isLongConnected() == true) {
            subscribeDeviceBind()
            subscribeDeviceStatus(ids)
            Logger2.debugWithTag(LOG_TAG, "current long connection is establish")
        } else {
            iotApi?.connectLongCon(context) {
                Logger2.info(LOG_TAG, "on long connected changed. $it")
                if (it) {
                    subscribeDeviceBind()
                    subscribeDeviceStatus(ids)
                }
            }
        }
    }

    /**
     * Called inside the coroutines in jump and requestCtrlDevice, so they read iotApi when they
     * run rather than when they were launched.
     */
    fun getIotApi(): IoTDeviceManagerApiNew? = iotApi

    fun subscribeDeviceBind() {
        iotApi?.subscribeDeviceInfoChanger(DeviceBindCallback("subscribeDeviceBind", this))
    }

    fun subscribeDeviceStatus(deviceIds: List<String>) {
        iotApi?.subscribeDeviceStatus(
            deviceIds,
            DeviceStatusSubscribeCallback("subscribeDeviceStatus", this)
        )
    }


    /**
     * These callback classes are nested, not inner, so they receive the action explicitly to reach
     * its private smarthomeApi and workScope; name only labels log lines.
     */
    class DeviceBindCallback(
        private val name: String,
        private val smartHomeAction: SmartHomeAction
    ) : SubResultCallback {
        override fun onFailed(code: Int, msg: String?) {
            smartHomeAction.smarthomeApi.handleErrorCode(code)
            Logger2.errorWithTag(
                LOG_TAG, "$name failed, code: $code, msg: $msg"
            )
        }

        override fun onSuccess() {
            Logger2.info(LOG_TAG, "$name, success")
        }
    }

    class DeviceStatusSubscribeCallback(
        private val name: String,
        private val smartHomeAction: SmartHomeAction
    ) : SubResultCallback {
        override fun onFailed(code: Int, msg: String?) {
            smartHomeAction.smarthomeApi.handleErrorCode(code)
            // Subscription failures here are logged at info level, though handleErrorCode still
            // runs.
            Logger2.info(
                LOG_TAG, "$name, failed. code: $code, msg: $msg"
            )
        }

        override fun onSuccess() {
            Logger2.info(LOG_TAG, "$name, success.")
        }
    }

    class UnsubscribeAllCallback(
        private val name: String,
        private val smartHomeAction: SmartHomeAction
    ) :
        SubResultCallback {
        override fun onSuccess() {
            Logger2.errorWithTag(LOG_TAG, "$name, success")
        }

        /**
         * The error code is handed to handleErrorCode before logging; no caller callback is
         * involved.
         */
        override fun onFailed(code: Int, msg: String?) {
            smartHomeAction.smarthomeApi.handleErrorCode(code)
            Logger2.errorWithTag(
                LOG_TAG, "$name failed, code: $code, msg: $msg"
            )
        }

    }

    /**
     * deviceId, code and value are kept only for log lines; onError runs on whatever thread the
     * SDK uses for the callback, not on a scope.
     */
    class CtrlDeviceCallback(
        private val smartHomeAction: SmartHomeAction,
        private val onError: ((Int, String) -> Unit)?,
        private val deviceId: String,
        private val code: String,
        private val value: Any
    ) : BaseIoTCallback<String> {
        override fun onSuccess(result: String?) {
            Logger2.debugWithTag(
                LOG_TAG,
                "requestCtrlDevice onSuccess: deviceId=${deviceId},code=${code},value=${value.toString()}"
            )
        }

        override fun onError(code: Int, msg: String) {
            // Inside onError the parameter code shadows the constructor's code property, so this
            // logs and forwards the error code, not the control code.
            Logger2.debugWithTag(
                LOG_TAG,
                "requestCtrlDevice onError: code=${code},msg=${msg}"
            )
            smartHomeAction.smarthomeApi.handleErrorCode(code)
            onError?.invoke(code, msg)
        }

        override fun onComplete() {
            Logger2.debugWithTag(
                LOG_TAG,
                "requestCtrlDevice onComplete: "
            )
        }

        override fun onStart() {
            Logger2.debugWithTag(
                LOG_TAG,
                "requestCtrlDevice onStart: "
            )
        }

    }

    /**
     * onStart runs directly in the SDK callback, while success and error are relaunched on the
     * action's workScope.
     */
    class UnbindDeviceCallback(
        private val onStart: () -> Unit,
        private val smartHomeAction: SmartHomeAction,
        private val onError: (Int, String) -> Unit,
        private val onSuccess: () -> Unit,
    ) : BaseIoTCallback<String> {

        override fun onSuccess(result: String?) {
            Logger2.debugWithTag(
                LOG_TAG,
                "unbindDevices onSuccess",
            )
            smartHomeAction.workScope.launch {
                onSuccess.invoke()
            }
        }

        override fun onError(code: Int, msg: String) {
            Logger2.errorWithTag(
                LOG_TAG,
                "unbindDevices onError: code=$code, msg=$msg"
            )
            smartHomeAction.workScope.launch {
                onError.invoke( code, msg)
            }
        }

        override fun onComplete() {
            Logger2.debugWithTag(
                LOG_TAG,
                "unbindDevices onComplete"
            )
        }

        override fun onStart() {
            // The caller's onStart runs before the log line, so an exception from it skips the
            // logging.
            onStart.invoke()
            Logger2.debugWithTag(
                LOG_TAG,
                "unbindDevices onStart"
            )
        }
    }

    /**
     * Shared by the nested callback classes, which have no tag of their own.
     */
    companion object {
        private const val LOG_TAG = "SmartHomeAction"
    }
}
