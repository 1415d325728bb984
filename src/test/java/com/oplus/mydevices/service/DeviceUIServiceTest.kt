/*
 * Starts DeviceUIService under Robolectric with every dependency registered in Koin, most of them
 * proxies that log setProcessFlag calls and return false, 0 or null. The first test binds with the
 * main process's name, sends two requests through IpcInterfaces and unbinds. It then checks the
 * logged order and the JSON in each reply Bundle's "ipcResponse". The second test makes every
 * proxied create throw and checks that, after the service's coroutines are joined, nothing reached
 * the default uncaught-exception handler.
 */
package com.oplus.mydevices.service

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.AccountManagerApi
import app.core.CapsuleCardClickApi
import app.core.CardsBindingDao
import app.core.CardsBindingManager
import app.core.CardsManagerApi
import app.core.LanguageUsecase
import app.core.ContentSource
import app.core.SmartHomeManagerApi
import app.core.HostLifecycleManager
import app.core.ProcessManager
import app.core.ProductManagerApi
import app.core.LanguageRepositoryApi
import app.core.SmartHomeSdkRequestSource
import app.core.UiIpcManager
import com.oplus.mydevices.capsule.CapsuleProcessor
import com.oplus.mydevices.capsule.UiInterfaceManager
import com.oplus.mydevices.domain.entities.requestbean.SmartHomeDeviceBean
import com.oplus.mydevices.domain.entities.requestbean.UnbindDeviceIdsBean
import com.oplus.mydevices.domain.entities.requestbean.UpdatePairedDeviceBean
import com.oplus.mydevices.remotecards.languge.CardLanguageManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

/** DeviceUIService as the main process binds it: the caller's flag, and the requests routed to its channels. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceUIServiceTest {

    /**
     * A single log shared by every proxy's setProcessFlag calls and smartHome's unbind calls,
     * asserted as one ordered list.
     */
    private val calls = mutableListOf<String>()
    private var failCreate = false

    /**
     * Any interface call returns false for a primitive boolean, 0 for a primitive int and null
     * otherwise, because Proxy cannot unbox null into a primitive.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> fake(type: Class<T>): T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        if (method.name == "setProcessFlag") calls += "setProcessFlag${args.toList()}"
        // failCreate is read at call time, so while it is set, create throws on any proxied type.
        if (method.name == "create" && failCreate) throw IllegalStateException("store not ready")
        when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            else -> null
        }
    } as T

    /**
     * Only unbindDevices acts: it logs the ids and reports success. The other requests never call
     * any of their callbacks.
     */
    private val smartHome = object : SmartHomeSdkRequestSource {
        override fun unbindDevices(did: UnbindDeviceIdsBean, onStart: () -> Unit, onError: (Int, String) -> Unit, onSuccess: () -> Unit) {
            calls += "unbind${did.devices}"
            onSuccess()
        }

        override fun updateDevices(updateDeivceBean: UpdatePairedDeviceBean, onStart: () -> Unit, onError: (Int, String) -> Unit, onSuccess: () -> Unit) = Unit
        override fun bindDevice(did: SmartHomeDeviceBean, onStart: () -> Unit, onError: (Int, String) -> Unit, onSuccess: (String?) -> Unit) = Unit
        override fun getPairedDevices(page: Int, onStart: () -> Unit, onError: (Int, String) -> Unit, onSuccess: (String?) -> Unit) = Unit
    }

    /**
     * processManager is one instance shared by the ProcessManager single and CapsuleProcessor, and
     * requests is shared by CardLanguageManager and the LanguageUsecase single.
     * HostLifecycleManager's get() resolves from this same module, and Koin builds each single on
     * first request.
     */
    private fun startUiKoin() {
        val context: Context = RuntimeEnvironment.getApplication()
        val requests = LanguageUsecase(fake(LanguageRepositoryApi::class.java))
        val processManager = fake(ProcessManager::class.java)
        startKoin {
            modules(module {
                single { context }
                single { fake(AccountManagerApi::class.java) }
                single { fake(UiIpcManager::class.java) }
                single { fake(SmartHomeManagerApi::class.java) }
                single { processManager }
                single { fake(CardsManagerApi::class.java) }
                single { fake(ProductManagerApi::class.java) }
                single { fake(ContentSource::class.java) }
                single { CardLanguageManager(requests) }
                single { UiInterfaceManager(CapsuleProcessor(fake(CapsuleCardClickApi::class.java), processManager)) }
                single { CardsBindingManager(fake(CardsBindingDao::class.java)) }
                single { HostLifecycleManager(get()) }
                single<SmartHomeSdkRequestSource> { smartHome }
                single { requests }
            })
        }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun theMainProcessBindsAndItsRequestsReachTheirChannels() {
        startUiKoin()
        val controller = Robolectric.buildService(DeviceUIService::class.java).create()
        // CALL_PROCESS_NAME carries the caller's process; with this name, onBind logs
        // setProcessFlag[64, true].
        val fromCore = Intent().putExtra("CALL_PROCESS_NAME", "com.heytap.mydevices")
        controller.get().onBind(fromCore)

        // A new IpcInterfaces, not the binder onBind returned, still routes into the service's
        // request channels, as the unbind reaching smartHome shows.
        val binder = DeviceUIService.IpcInterfaces()
        // key_device_ids holds a JSON array string; its single id "srv-1" is what smartHome logs.
        val ids = Bundle().apply { putString("key_device_ids", "[\"srv-1\"]") }
        val unbound = binder.request("smart_home_sdk_req", "unbind_devices", "", ids)
        // An unknown channel replies with code 1 and no data field.
        val unknown = binder.request("no_such_channel", "x", "", null)
        // Unbinding with the same caller logs the matching setProcessFlag[64, false] after the
        // request.
        controller.get().onUnbind(fromCore)
        controller.destroy()

        assertEquals(listOf("setProcessFlag[64, true]", "unbind[srv-1]", "setProcessFlag[64, false]"), calls)
        // smartHome's onSuccess turns into code 0 with data true.
        assertEquals("{\"code\":0,\"msg\":\"\",\"data\":true}", unbound.getString("ipcResponse"))
        assertEquals("{\"code\":1,\"msg\":\"\"}", unknown.getString("ipcResponse"))
    }

    @Test
    fun aContractWhoseCreateFailsIsLoggedAndTheProcessLives() {
        // Set before startUiKoin so every create the service triggers, including during onCreate,
        // throws.
        failCreate = true
        startUiKoin()
        val crashes = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // An exception escaping a coroutine with no handler goes to the thread's
        // uncaught-exception handler, which falls back to this default one, so any such failure
        // lands in crashes.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val service = Robolectric.buildService(DeviceUIService::class.java).create().get()
            // serviceScope is private, so it is read by reflection. Its context must carry a Job,
            // or the !! below throws.
            val scope = DeviceUIService::class.java.getDeclaredField("serviceScope").apply { isAccessible = true }.get(service) as CoroutineScope
            // Joins every child job present now, so the work launched by onCreate has finished
            // before crashes is checked.
            runBlocking { scope.coroutineContext[Job]!!.children.forEach { it.join() } }
        } finally {
            // Restores the previous handler even when the block fails, so later tests keep it.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
