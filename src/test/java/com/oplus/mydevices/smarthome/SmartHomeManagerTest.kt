/*
 * Exercises SmartHomeManager against inline collaborators. These are an SDK side with one online,
 * approved lamp whose callbacks run synchronously, and a logged-in account. An IPC manager logs
 * every remoteRequest into sent, and a DeviceRepository throws on any call. With a
 * Dispatchers.Unconfined scope, the messages the manager sends to the core are already in sent
 * when each call returns. The tests decode those messages to check the device list after a fetch,
 * the single device update after a refused control, and the clear message after logout.
 */
package com.oplus.mydevices.smarthome

import android.os.Bundle
import app.core.AccountManagerApi
import app.core.AccountStatusListener
import app.core.Device
import com.oplus.mydevices.domain.entities.config.DeviceApp
import app.core.DeviceAppConfigManagerApi
import app.core.DeviceRepository
import app.core.JsonUtils
import app.core.SmartHomeActionApi
import app.core.UiIpcManager
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceInfoBeanNew
import com.heytap.smarthome.iot.api.platform.bean.MyDeviceStatusBeanNew
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Smart-home devices: the manager fetches the device list and the statuses from the smart-home SDK
 * and hands the devices, with their online state, to the core over the smart_home_manage channel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SmartHomeManagerTest {

    /**
     * Each remoteRequest as (method, requestFrom, requestParam): the channel name, the function
     * key and the JSON payload.
     */
    private val sent = mutableListOf<Triple<String?, String?, String?>>()

    private val ipc = object : UiIpcManager {
        override fun create() {}
        override fun release() {}
        // Returns null, so the manager never gets a reply from the core.
        override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? {
            sent.add(Triple(method, requestFrom, requestParam))
            return null
        }
    }

    /**
     * Always logged in, with a fixed ssoid and token. Listener registration is ignored unless a
     * test overrides it.
     */
    private val account = object : AccountManagerApi {
        override fun create() {}
        override fun release() {}
        override fun addAccountStatusListener(listener: AccountStatusListener, fireImmediately: Boolean) {}
        override fun removeAccountStatusListener(listener: AccountStatusListener) {}
        override fun onLogin() {}
        override fun onLogout() {}
        override fun onTokenTimeout() {}
        override suspend fun isLogin() = true
        override suspend fun getSsoid(): String? = "ssoid"
        override suspend fun getToken(): String? = "token"
        override suspend fun refreshToken(shouldJumpLogin: Boolean) = true
        override suspend fun refreshTokenOnce(shouldJumpLogin: Boolean) = true
    }

    private val appConfig = object : DeviceAppConfigManagerApi {
        override fun findDeviceApp(packageName: String): DeviceApp? = null
        override fun isDetailPanelSupported(packageName: String) = false
        // Reports every package's app as installed, with no detail panel support.
        override fun hasDeviceApp(packageName: String) = true
        override fun getDeviceAppList(): List<DeviceApp> = emptyList()
    }

    /** The SDK side: one lamp, online and approved. */
    private val action = object : SmartHomeActionApi {
        // deviceId "lamp-1" matches the status below, so a status request for this device returns
        // it.
        val info = MyDeviceInfoBeanNew().apply {
            deviceId = "lamp-1"; name = "Lamp"; icon = "icon"; productId = "p-1"; categoryCode = "lamp"
        }
        val status = MyDeviceStatusBeanNew().apply { deviceId = "lamp-1"; isOnline = true; isApproval = true }
        override fun init() = true
        override fun unbindDevice(device: Device, onStart: () -> Unit, onError: (Int, String) -> Unit, onSuccess: () -> Unit) {}
        override fun isSmarthomeAppInstalled() = true
        override fun isLongConnected() = true
        override fun unsubscribeAll() {}
        override suspend fun getDeviceList() = listOf(info)
        override fun disconnectAndRelease() {}
        override fun fetchDeviceList(onSuccess: suspend (List<MyDeviceInfoBeanNew>) -> Unit, onError: ((Int, String) -> Unit)?) {
            // runBlocking runs the suspending callback to completion before fetchDeviceList
            // returns.
            runBlocking { onSuccess(listOf(info)) }
        }
        override fun jump(uri: String, location: String) {}
        override fun getDeviceStatus(
            ids: List<String>,
            onSuccess: suspend (List<MyDeviceStatusBeanNew>) -> Unit,
            onStart: suspend (List<String>) -> Unit,
            onError: suspend (Int, String) -> Unit
        ) {
            // Only statuses whose ids were asked for come back, so the lamp's status returns only
            // when "lamp-1" is requested.
            runBlocking { onSuccess(listOf(status).filter { it.deviceId in ids }) }
        }
        override fun addDevicesChangedListener(
            statusChangedListener: suspend (String, List<MyDeviceStatusBeanNew.MyDevicePropertyNew>?) -> Unit,
            deviceInfoChangedListener: suspend (String, String, Any) -> Unit,
            deviceNumChangedListener: suspend (List<String>, String, String) -> Unit
        ) {}
        override fun requestCtrlDevice(deviceId: String, productId: String, code: String, cardSpec: Int, value: Any, onError: ((Int, String) -> Unit)?) {}
        override fun logout() {}
    }

    /**
     * Throws UnsupportedOperationException naming the method for any call, so a test fails if the
     * manager reaches the repository on these paths.
     */
    private val noRepository = Proxy.newProxyInstance(
        DeviceRepository::class.java.classLoader, arrayOf(DeviceRepository::class.java)
    ) { _, method, _ -> throw UnsupportedOperationException(method.name) } as DeviceRepository

    @Before
    fun setUp() {
        // Sets up CardsApplication with the Robolectric application before any manager is built.
        CardsApplication.setup(RuntimeEnvironment.getApplication())
    }

    @Test
    fun fetchedDevicesReachTheCoreOnline() {
        val manager = SmartHomeManager(
            RuntimeEnvironment.getApplication(), account, ipc, action,
            DevicesRepositoryUsecase(noRepository), appConfig, CoroutineScope(Dispatchers.Unconfined)
        )
        // The fetch, the status request and the IPC send all finish before this returns, given the
        // synchronous callbacks and the Unconfined scope.
        manager.fetchDeviceList(true, "1")

        val update = sent.single { it.second == SmartHomeManager.ipcFuncUpdDevicesKey }
        assertEquals("smart_home_manage", update.first)
        // The payload is a JSON array of strings, each string itself a JSON DeviceInfo, so it is
        // decoded twice.
        val devices = (JsonUtils.fromJson2(update.third, Array<String>::class.java) as Array<*>)
            .map { JsonUtils.fromJson2(it as String, DeviceInfo::class.java) as DeviceInfo }
        assertEquals(listOf("lamp-1"), devices.map { it.myDeviceId })
        // isConnected follows the status's isOnline = true.
        assertTrue(devices.single().isConnected)
        assertTrue(devices.single().isSupportSmartHomeDevice)
    }
    @Test
    fun aControlRefusedFor412MarksTheDeviceWithTheSystemTimeError() {
        // Delegates everything to action except requestCtrlDevice, which reports error 412
        // straight away.
        val refusing = object : SmartHomeActionApi by action {
            override fun requestCtrlDevice(deviceId: String, productId: String, code: String, cardSpec: Int, value: Any, onError: ((Int, String) -> Unit)?) {
                onError?.invoke(412, "time")
            }
        }
        val manager = SmartHomeManager(
            RuntimeEnvironment.getApplication(), account, ipc, refusing,
            DevicesRepositoryUsecase(noRepository), appConfig, CoroutineScope(Dispatchers.Unconfined)
        )
        // Fetches first so the manager knows lamp-1, then clears sent so only the messages from
        // the control remain.
        manager.fetchDeviceList(false, "1")
        sent.clear()

        manager.ctrlDevice("lamp-1", "p-1", "switch", 1, true)

        // The singular update key carries one JSON DeviceInfo rather than a list.
        val update = sent.single { it.second == SmartHomeManager.ipcFuncUpdDeviceKey }
        val device = JsonUtils.fromJson2(update.third, DeviceInfo::class.java) as DeviceInfo
        assertEquals("lamp-1", device.myDeviceId)
        assertTrue(device.systemTimeError)
    }

    @Test
    fun loggingOutOfTheAccountClearsTheSmartHomeCards() {
        // Captures the listener the manager registers, so the test can fire logout itself.
        var listener: AccountStatusListener? = null
        val watched = object : AccountManagerApi by account {
            override fun addAccountStatusListener(added: AccountStatusListener, fireImmediately: Boolean) {
                listener = added
            }
        }
        val manager = SmartHomeManager(
            RuntimeEnvironment.getApplication(), watched, ipc, action,
            DevicesRepositoryUsecase(noRepository), appConfig, CoroutineScope(Dispatchers.Unconfined)
        )
        // initSdk is where the manager registers its account listener. Without this call, listener
        // stays null and the !! below throws.
        manager.initSdk()

        listener!!.onLogout()

        // Logout sends exactly one message, the clear-devices key, and nothing else.
        assertEquals(listOf(SmartHomeManager.ipcFuncClearDevicesKey), sent.map { it.second })
    }
}
