/*
 * Runs a bound Android service that exposes one binder method to other processes and dispatches
 * each call, by its command string, to a processor held in the static InterProcessorPool. onCreate
 * starts the injected contracts' create() on a background IO coroutine and, without waiting for
 * it, registers six processors in the pool. onDestroy releases the same contracts, cancels that
 * scope and clears the pool. Binding and unbinding toggle process flag 64 on the host connection
 * when the caller passes one specific process name.
 */
package com.oplus.mydevices.service

import app.core.AccountManagerApi
import app.core.CardsManagerApi
import app.core.LanguageUsecase
import app.core.ContentSource
import app.core.CoreServiceStub
import app.core.SmartHomeManagerApi
import app.core.ProcessManager
import app.core.HostLifecycleManager
import app.core.CardsBindingManager
import app.core.Logger2
import app.core.ResultFactory
import kotlinx.coroutines.cancel
import app.core.SmartHomeSdkRequestSource
import app.core.SpMigrateProcessor
import kotlinx.coroutines.SupervisorJob
import app.core.ProductManagerApi
import app.core.UiInterfaceProcessor
import app.core.UiIpcManager
import kotlinx.coroutines.Dispatchers

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder

import com.oplus.mydevices.capsule.UiInterfaceManager
import com.oplus.mydevices.domain.entities.contract.UIProxy
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import com.oplus.mydevices.remotecards.languge.CardLanguageManager
import com.oplus.mydevices.service.processor.UIAccountSdkProcessor
import com.oplus.mydevices.service.processor.UIHostEventProcessor
import com.oplus.mydevices.service.processor.UIOpDeviceProcessor
import com.oplus.mydevices.service.processor.UISmartHomeSdkReqProcessor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.koin.android.ext.android.inject

class DeviceUIService : Service() {

    companion object

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the whole scope, and
     * Dispatchers.IO keeps contract creation off the main thread.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val accountSdk: AccountManagerApi by inject()

    private val deviceRepository: UiIpcManager by inject()

    private val smartHomeManager: SmartHomeManagerApi by inject()

    private val hostConnection: ProcessManager by inject()

    private val cardsManagerApi: CardsManagerApi by inject()

    private val contractRepository: ProductManagerApi by inject()

    private val cardLanguageManager: CardLanguageManager by inject()

    private val opDeviceRepository: ContentSource by inject()

    private val uiInterfaceManager: UiInterfaceManager by inject()

    private val cardsBindingManager: CardsBindingManager by inject()


    /**
     * Built on first access, normally inside the create coroutine in onCreate. The same eight
     * contracts are released in onDestroy, so a contract added here gets both create() and
     * release().
     */
    private val uiProxy: UIProxy by lazy {
        UIProxy.Builder()
            .addContract(accountSdk)
            .addContract(deviceRepository)
            .addContract(smartHomeManager)
            .addContract(hostConnection)
            .addContract(cardLanguageManager)
            .addContract(contractRepository)
            .addContract(cardsManagerApi)
            .addContract(opDeviceRepository)
            .build()
    }

    override fun onBind(intent: Intent?): IBinder {
        Logger2.i("DeviceUIService", "onBind")
        // A missing intent or extra becomes an empty string, which never matches, so the flag is
        // left as it is.
        val callProName =  intent?.getStringExtra("CALL_PROCESS_NAME") ?: ""
        if (callProName == "com.heytap.mydevices") {
            hostConnection.setProcessFlag(64, true)
        }
        // Each bind gets a new stub, which holds no state because all routing goes through the
        // static pool.
        return IpcInterfaces().asBinder()
    }

    override fun onCreate() {
        Logger2.i("DeviceUIService", "onCreate")
        super.onCreate()
        // Launched asynchronously, so initProcessorPool runs and requests can arrive before every
        // contract has finished create(). One exception stops creation of the remaining contracts
        // and is only logged.
        serviceScope.launch {
            try {
                uiProxy.getContracts().forEach {
                    it.create()
                }
            } catch (ex: Exception) {
                Logger2.forest.error("DeviceUIService", "create contract error", ex)
            }
        }

        initProcessorPool()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.i("DeviceUIService", "onDestroy.")
        try {
            // If one release throws, the following contracts are not released and the scope is not
            // cancelled, but the pool is still cleared after the catch.
            uiProxy.getContracts().forEach {
                it.release()
            }
            serviceScope.coroutineContext.cancel()
        } catch (ex: Exception) {
            Logger2.forest.error("DeviceUIService", "create contract error", ex)
        }
        InterProcessorPool.clear()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger2.d("DeviceUIService", "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Logger2.i("DeviceUIService", "onUnbind")
        val callProName =  intent?.getStringExtra("CALL_PROCESS_NAME") ?: ""
        if (callProName == "com.heytap.mydevices") {
            // Mirrors onBind by clearing the same flag for the same caller name.
            hostConnection.setProcessFlag(64, false)
        }
        return super.onUnbind(intent)
    }

    // Registers the processors that handle IPC requests by command.
    private fun initProcessorPool() {
        // These Koin delegates resolve only when read, which happens as each is passed to a
        // processor constructor below.
        val hostLifecycleManager: HostLifecycleManager by inject()
        val smartHomeSdkRequestSource: SmartHomeSdkRequestSource by inject()
        val languageUsecase: LanguageUsecase by inject()
        // Registration repeats on every onCreate and pairs with InterProcessorPool.clear() in
        // onDestroy.
        with(InterProcessorPool.INSTANCE) {
            InterProcessorPool.register(SpMigrateProcessor())
            InterProcessorPool.register(
                UISmartHomeSdkReqProcessor(
                    languageUsecase,
                    smartHomeSdkRequestSource
                )
            )
            InterProcessorPool.register(UIHostEventProcessor(hostLifecycleManager))
            InterProcessorPool.register(UIAccountSdkProcessor(accountSdk))
            InterProcessorPool.register(UiInterfaceProcessor(uiInterfaceManager))
            InterProcessorPool.register(UIOpDeviceProcessor(cardsBindingManager))
        }
    }

    // Binder entry point: forwards each request to the processor registered for its command.
    class IpcInterfaces : CoreServiceStub.Stub() {
        override fun request(
            command: String?,
            params: String?,
            args: String?,
            extra: Bundle?
        ): Bundle {
            // Read on the binder thread before runBlocking and handed to the processor as the
            // caller's pid.
            val callPid = Binder.getCallingPid()
            Logger2.i("DeviceUIService", "request, $command, $params")
            var result: Bundle? = null
            // A null command is looked up as an empty string, and an unknown command gives a null
            // processor, which leads to the fallback result.
            val processor = InterProcessorPool.get(command ?: "")
            try {
                // runBlocking holds the binder thread until syncProcess completes. Only
                // InterruptedException is caught here, so any other exception propagates out of
                // request.
                result = runBlocking {
                    when (processor) {
                        null -> null
                        else -> processor.syncProcess(params ?: "", args ?: "", extra, callPid) as Bundle?
                    }
                }
            } catch (ex: InterruptedException) {
                Logger2.forest.error("DeviceUIService", "error: ${ex.message}", ex)
            }
            // A null result, from a missing processor, a processor returning null or an interrupt,
            // becomes ResultFactory.create(1), so callers never receive null.
            return result ?: ResultFactory.create(1)
        }
    }
}
