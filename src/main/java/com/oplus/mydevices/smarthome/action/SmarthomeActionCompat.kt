/*
 * Adapts the smart-home IoT device manager's callback API to the SmarthomeAction interface by
 * turning each manager callback into a coroutine launch on one of two scopes. initSdk must run
 * first, because it stores the manager that the other calls use. Before that, those calls do
 * nothing, return false, or report "device manager not ready." Device-list results run on
 * workScope, while status, loading and info-change callbacks run on updateScope. Failure codes
 * from the manager go to smarthomeApi.handleErrorCode before anything reaches the caller. Both
 * getDeviceList forms share a one-second throttle, and the suspending form also takes a mutex.
 */
package com.oplus.mydevices.smarthome.action

import android.content.Context
import app.core.Logger2
import app.core.SmarthomeAction
import com.heytap.smarthome.iot.api.mydevice.IoTDeviceManagerApi
import com.heytap.smarthome.iot.api.mydevice.bean.MyDeviceListBean
import com.heytap.smarthome.iot.api.mydevice.inter.GetDeviceListListener
import com.heytap.smarthome.iot.api.mydevice.inter.GetDeviceStatusListener
import com.heytap.smarthome.iot.api.platform.bean.NetResponseDevicesStatusNew.DeviceStatusBeanNew
import com.heytap.smarthome.iot.longconnect.connect.SubResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs

class SmarthomeActionCompat(
    private var smarthomeApi: SmarthomeApi,
    private val context: Context?,
    private val workScope: CoroutineScope,
    private val updateScope: CoroutineScope
) : SmarthomeAction {
    /**
     * Time in milliseconds of the last accepted device-list request. It starts at 0, so the first
     * call's gap equals the current time and always passes the one-second check.
     */
    private var lastDeviceListTime: Long = 0
    private var iotDeviceManager: IoTDeviceManagerApi? = null
    /**
     * Makes concurrent callers of the suspending getDeviceList wait in turn. A caller that gets
     * the lock less than a second after the previous accepted request is still throttled, so it
     * fails with "getDeviceList at a short time."
     */
    private val mutex = Mutex()

    override fun initSdk(): Boolean {
        val initSdk = smarthomeApi.initSdk()
        // The manager is stored whatever initSdk returned, so a later null check only tells
        // whether the manager is absent, not whether initialisation succeeded.
        iotDeviceManager = smarthomeApi.ioTDeviceManagerApi
        return initSdk
    }

    override fun addDevicesChangedListener(
        statusChangedListener: suspend (DeviceStatusBeanNew) -> Unit,
        deviceInfoChangedListener: suspend (List<String>, String, String) -> Unit
    ) {
        // The manager's listeners are plain callbacks, so each event starts a coroutine on
        // updateScope in which the suspend listener can run. Exceptions from the listener are
        // logged and do not reach the manager.
        iotDeviceManager?.addDeviceStatusChangeListener { dsbn ->
            Logger2.logger.infoWithTag(TAG, "on device status changed.")
            updateScope.launch {
                try {
                    statusChangedListener(dsbn)
                } catch (e: java.lang.Exception) {
                    Logger2.logger.errorWithTag(TAG, "device status changed invoke error!", e)
                }
            }
        }
        iotDeviceManager?.addSubDeviceInfoChangeLisener { list, s1, s2 ->
            updateScope.launch {
                try {
                    deviceInfoChangedListener(list, s1, s2)
                } catch (e: java.lang.Exception) {
                    Logger2.logger.errorWithTag(
                        TAG,
                        "device info changed invoke error!",
                        e
                    )
                }
            }
        }
    }

    override fun isSmarthomeAppInstalled(): Boolean {
        return smarthomeApi.isSmarthomeAppInstalled
    }

    override fun isLongConnectionEstablished(): Boolean {
        Logger2.logger.infoWithTag(TAG, "checkLongConnectionIsEstablished.")
        return iotDeviceManager?.isLongConnected ?: false
    }

    override fun unsubscribeAllTopics() {
        // The result is only logged. A failure code is also passed to handleErrorCode, and the
        // caller is not told either way.
        iotDeviceManager?.unSubscribeAllTopic(object : SubResultCallback {
            override fun onFailed(code: Int, msg: String?) {
                smarthomeApi.handleErrorCode(code)
                Logger2.logger.warnWithTag(
                    TAG,
                    "unsubscribeAllTopic failed, code: $code, msg: $msg"
                )
            }

            override fun onSuccess() {
                Logger2.logger.warnWithTag(TAG, "unsubscribeAllTopic, success")
            }
        });
    }

    override suspend fun getDeviceList(): List<MyDeviceListBean> {
        Logger2.logger.infoWithTag(TAG, "getDeviceList.")
        return mutex.withLock {
            // Bridges the callback form below into one suspended result. The isActive checks skip
            // resuming a continuation that was already cancelled. A throttled or not-ready request
            // calls failureFunc at once, so the caller resumes with that exception straight away.
            suspendCancellableCoroutine { cont ->
                getDeviceList(deviceListFunc = {
                    if (cont.isActive)
                        cont.resume(it)
                }, failureFunc = { _, s ->
                    if (cont.isActive)
                        cont.resumeWithException(Exception(s))
                })
            }
        }
    }

    override fun disconnectAndRelease() {
        iotDeviceManager?.dissconnectAndRelease()
    }

    override fun getDeviceList(
        deviceListFunc: suspend (List<MyDeviceListBean>) -> Unit,
        failureFunc: ((Int, String) -> Unit)?
    ) {
        // Requests made within a second of the previous one are refused through failureFunc
        val currentTimeMillis = System.currentTimeMillis()
        // abs makes the check work when the clock moves backwards. With last=10_000 and
        // now=10_400, the gap is 400 and the request is refused. With now=11_200, the gap is 1_200
        // and the request is sent. A clock set back by 5 s gives 5_000, which also passes.
        val gap: Long = abs(currentTimeMillis - lastDeviceListTime)
        if (gap < 1000) {
            Logger2.logger.infoWithTag(TAG, "getDeviceList at a short time, just return.")
            failureFunc?.invoke(-1, "getDeviceList at a short time.")
            return
        }
        // The time is recorded before the null check, so a "not ready" failure still starts a new
        // one-second window.
        lastDeviceListTime = System.currentTimeMillis()
        if (iotDeviceManager == null) {
            failureFunc?.invoke(-1, "device manager not ready.")
            return
        }
        // On success, a null list is delivered as empty on workScope. Failures call failureFunc
        // directly on whichever thread the manager uses for its callback.
        iotDeviceManager?.getDeviceList(object : GetDeviceListListener {
            override fun getDevicelistSuccess(list: List<MyDeviceListBean>?) {
                workScope.launch {
                    try {
                        deviceListFunc(list ?: emptyList())
                    } catch (e: java.lang.Exception) {
                        Logger2.logger.errorWithTag(
                            TAG,
                            "device list func invoke error!",
                            e
                        )
                    }
                }
            }

            override fun getDevicelistfailed(code: Int, msg: String?) {
                Logger2.logger.warnWithTag(
                    TAG,
                    "get device list failed, code: $code, msg: $msg"
                )
                smarthomeApi.handleErrorCode(code)
                failureFunc?.invoke(code, msg ?: "")
            }
        });
    }

    override fun getDeviceStatus(
        ids: List<String>,
        responseFunc: suspend (List<DeviceStatusBeanNew>?) -> Unit,
        isLoadingDeviceFunc: suspend (List<String>?) -> Unit,
        failureFunc: ((Int, String) -> Unit)?
    ) {
        // Starts connecting or subscribing for these ids but does not wait for it. The status
        // request below is sent at once, whether or not the long connection is up yet.
        ensureLongConnection(ids)
        iotDeviceManager?.getDeviceStatus(ids, object : GetDeviceStatusListener {
            override fun getDevicesStatusCompleted() {
                Logger2.logger.debugWithTag(TAG, "getDevicesStatusCompleted.")
            }

            override fun getDevicesStatusLoading() {
                Logger2.logger.infoWithTag(TAG, "getDevicesStatusLoading")
                // Unlike the other listeners here, this launch has no try/catch, so an exception
                // from isLoadingDeviceFunc is left to updateScope's own handling.
                updateScope.launch {
                    isLoadingDeviceFunc(ids)
                }
            }

            override fun getDevicesStatusSuccess(list: List<DeviceStatusBeanNew>?) {
                // A null or empty result is reported as failure code -1, and responseFunc is not
                // called.
                if (list == null || list.isEmpty()) {
                    failureFunc?.invoke(-1, "empty list.")
                    return
                }

                updateScope.launch {
                    try {
                        responseFunc(list)
                    } catch (e: java.lang.Exception) {
                        Logger2.logger.errorWithTag(
                            TAG,
                            "status response invoke error!",
                            e
                        )
                    }
                }
            }

            override fun getDevicesStatusfailed(code: Int, msg: String?) {
                Logger2.logger.warnWithTag(
                    TAG,
                    "get device status failed, code: $code, msg: $msg"
                )
                smarthomeApi.handleErrorCode(code)
                failureFunc?.invoke(code, msg ?: "")
            }
        });
    }

    override fun logout() {
        iotDeviceManager?.logout()
    }

    fun ensureLongConnection(ids: List<String?>) {
        // When already connected, the bind event and the statuses for these ids are subscribed
        // again on every call. Otherwise a connection is requested, and subscriptions happen only
        // when its callback reports true. A false result is only logged.
        if (iotDeviceManager != null && iotDeviceManager!!.isLongConnected) {
            subscribeDeviceBindEvent()
            subscribeDeviceStatuses(ids)
            Logger2.logger.debugWithTag(TAG, "current long connection is establish")
            return
        }

        iotDeviceManager
            ?.connectLongCon(this.context) { aBoolean ->
                Logger2.logger.infoWithTag(
                    TAG,
                    "on long connected changed. $aBoolean"
                )
                if (aBoolean) {
                    subscribeDeviceBindEvent()
                    subscribeDeviceStatuses(ids)
                }
            }
    }

    fun subscribeDeviceBindEvent() {
        // Subscribes to device info changes, which addDevicesChangedListener's info listener
        // receives. A failure code goes to handleErrorCode and is not reported to the caller.
        iotDeviceManager
            ?.subscribeDeviceInfoChanger(object : SubResultCallback {
                override fun onFailed(code: Int, msg: String?) {
                    smarthomeApi.handleErrorCode(code)
                    Logger2.logger.warnWithTag(
                        TAG,
                        "subscribeDeviceBind failed, code: $code, msg: $msg"
                    )
                }

                override fun onSuccess() {
                    Logger2.logger.infoWithTag(TAG, "subscribeDeviceBind, success")
                }
            });
    }

    fun subscribeDeviceStatuses(deviceIds: List<String?>) {
        // The ids are passed on as given, nulls included. The outcome is only logged, plus
        // handleErrorCode on failure.
        iotDeviceManager?.subscribeDeviceStatus(deviceIds, object : SubResultCallback {
            override fun onFailed(code: Int, msg: String?) {
                smarthomeApi.handleErrorCode(code)
                Logger2.logger.infoWithTag(TAG, "subscribeDeviceStatus, failed. code: $code, msg: $msg")
            }

            override fun onSuccess() {
                Logger2.logger.infoWithTag(TAG, "subscribeDeviceStatus, success.")
            }
        })
    }

    companion object {
        const val TAG = "SmarthomeActionCompat"
    }
}
