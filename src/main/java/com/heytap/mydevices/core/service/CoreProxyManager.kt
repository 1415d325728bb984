/*
 * Owns one CoreProxy that gathers the contracts and drives their lifecycle. create starts contract
 * creation on a background coroutine and then registers a SmartHomeEventHandler with
 * InterProcessorPool. createContracts runs under a lock, calls create on every contract and only
 * then sets the created flag. release takes the same lock, releases every contract, clears the
 * flag, cancels pending coroutines and removes the pool entry. The proxy is built on first use,
 * with each contract resolved through ContractFactory.
 */
package com.heytap.mydevices.core.service

import app.core.CardsProxyManager
import app.core.CardModelConfig
import app.core.DeviceManager
import app.core.DeviceOperationManager
import app.core.Logger2
import app.core.SettingsManager
import app.core.SmartHomeEventHandler
import com.heytap.mydevices.core.config.ConfigurationManager
import com.heytap.mydevices.core.controlcenter.ControlCenterManager
import com.heytap.mydevices.core.device.DevicesManager
import com.heytap.mydevices.core.linkages.LinkageManager
import com.heytap.mydevices.core.paireddevice.PairedDeviceManager
import com.oplus.mydevices.domain.entities.contract.CoreProxy
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Core service manager.
 */
class CoreProxyManager : KoinComponent {

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, so later create calls
     * can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Renames the generated getter so it does not clash on the JVM with the explicit getCoreProxy
     * function.
     */
    @get:JvmName("coreProxyValue")
    private val coreProxy by lazy { buildCoreProxy() }

    /**
     * Volatile so the unlocked check in create sees a value that another thread wrote inside the
     * lock.
     */
    @Volatile
    private var created = false
    private val lock = Object()

    fun getCoreProxy() = coreProxy

    fun isCreated() = created

    /**
     * The check here takes no lock, so two quick calls may both launch. createContracts checks
     * again under the lock, so the contracts are still created once. The try covers only the
     * launch, because errors inside the coroutine are logged by createContracts.
     */
    fun create() {
        Logger2.debugWithTag(TAG, "create")
        try {
            if (created) {
                Logger2.infoWithTag(TAG, "has init, no need create again.")
                return
            }
            scope.launch {
                createContracts()
            }
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "create contract failed.", e)
        }

        registerProcessorPool()
    }

    private fun buildCoreProxy(): CoreProxy {
        Logger2.infoWithTag(TAG, "core service init")
        return CoreProxy.Builder()
            .addContract(ContractFactory.create(ConfigurationManager::class.java))
            .addContract(ContractFactory.create(DevicesManager::class.java))
            .addContract(ContractFactory.create(LinkageManager::class.java))
            .addContract(ContractFactory.create(CardsProxyManager::class.java))
            .addContract(ContractFactory.create(DeviceOperationManager::class.java))
            .addContract(ContractFactory.create(PairedDeviceManager::class.java))
            .addContract(ContractFactory.create(SettingsManager::class.java))
            .addContract(ContractFactory.create(ControlCenterManager::class.java))
            .addContract(ContractFactory.create(com.heytap.mydevices.core.device.airpods.AirpodsManager::class.java))
            .build()
    }

    private fun registerProcessorPool() {
        val coreDeviceManager by inject<DeviceManager>()
        val coreCardsManager by inject<CardModelConfig>()
        InterProcessorPool.register(SmartHomeEventHandler(coreDeviceManager, coreCardsManager))
    }

    private fun createContracts() {
        synchronized(lock) {
            if (!created) {
                try {
                    // If any contract's create throws, the rest are skipped and created stays
                    // false. A later create call then retries all of them, including those that
                    // already succeeded.
                    coreProxy.contracts.forEach {
                        it.create()
                    }
                    created = true
                    Logger2.debugWithTag(TAG, "createContracts: created")
                } catch (e: Exception) {
                    Logger2.errorWithTag(TAG, "createContracts: create error.", e)
                }
            } else {
                Logger2.debugWithTag(TAG, "createContracts: already created")
            }
        }
    }

    fun release() {
        try {
            synchronized(lock) {
                Logger2.infoWithTag(TAG, "release all contracts")
                coreProxy.contracts.forEach {
                    it.release()
                }
                created = false
                // Cancels only the children, such as a createContracts still queued, so the scope
                // stays usable for the next create.
                scope.coroutineContext.cancelChildren()
            }
        } catch (t: Throwable) {
            Logger2.errorWithTag(TAG, "release contract error!", t)
        }

        //移除IPC服务
        removeProcessorPool()
    }

    private fun removeProcessorPool() {
        InterProcessorPool.remove("smart_home_sdk_event")
    }

    companion object {
        private const val TAG = "CoreProxyManager"
        /**
         * Kotlin's lazy is synchronized by default, so threads that race on first access still get
         * one shared manager.
         */
        val instance: CoreProxyManager by lazy { CoreProxyManager() }
    }
}
