/*
 * Forwards device changes from a device-action service to a single DeviceCallback observer, and
 * clamps battery readings above 100 on the way. All per-device callbacks run as coroutines on one
 * named worker thread, so they reach the observer one at a time, in launch order. bind registers
 * the synergy handler, sets the observer and then attaches the change listeners; stop tears all of
 * that down and closes the worker. scan and refreshOpDeviceList fetch a full list and reconcile it
 * against the registry's synergy devices as add, update and remove calls. resume hands matching TV
 * devices to the service and asks the UI to drop their old cards.
 */
package com.heytap.mydevices.core.device

import android.os.Bundle
import app.core.Device
import app.core.DeviceActionApi
import app.core.DeviceCallback
import app.core.DeviceRegistry
import app.core.JsonUtils
import app.core.Logger2
import app.core.OpScanner
import app.core.ScannerResultCallback
import app.core.SynergyManageHandler
import app.core.UiIpcManager
import com.heytap.mydevices.statistics.case_.DeviceDetailPageEvent
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class OPSynergyScannerImpl(private val deviceManagerUsecase: DeviceRegistry, private val opDeviceAction: DeviceActionApi, private val uiIpcManager: UiIpcManager) : OpScanner {
    /**
     * The observer is null before bind and after stop. Every forward reads it with ?. so any event
     * that arrives in those windows is dropped without error.
     */
    var observer: DeviceCallback? = null
        private set
    /**
     * The handler is created lazily on the first bind, and later binds register the same instance
     * again.
     */
    private val synergyProcessor by lazy {
        SynergyManageHandler(this)
    }
    /**
     * A single thread makes launches on scope run strictly one after another, so adds, updates and
     * removes for a device cannot overtake each other.
     */
    private val dispatcher = Executors.newSingleThreadExecutor {
        createThread(it)
    }.asCoroutineDispatcher()
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)

    fun onDeviceAdded(deviceList: List<DeviceInfo>) {
        Logger2.logger.infoWithTag(TAG, "onDeviceAdded, deviceList:$deviceList")
        // The caller returns at once. Clamping then mutates the passed DeviceInfo objects on the
        // worker thread before the observer sees them.
        scope.launch {
            for (deviceInfo in deviceList) {
                clampBatteryValues(deviceInfo)
                observer?.onDeviceAdded(deviceInfo)
                // 收集掌心互联无名称的数量
                if (deviceInfo.name.isEmpty()) {
                    // One count is reported for each unnamed device on every add. The same device
                    // is counted again on each later info change.
                    DeviceMainPageEvent.deviceNoNameCount(
                        deviceInfo.deviceType.toString()
                    )
                }
            }
        }
    }

    /**
     * 设备信息变更
     */
    fun onDeviceInfoChanged(deviceList: List<DeviceInfo>) {
        Logger2.logger.infoWithTag(TAG, "onDeviceInfoChanged $deviceList")
        scope.launch {
            for (deviceInfo in deviceList) {
                clampBatteryValues(deviceInfo)
                observer?.onDeviceUpdated(deviceInfo)
                // 收集掌心互联无名称的数量
                if (deviceInfo.name.isEmpty()) {
                    DeviceMainPageEvent.deviceNoNameCount(
                        deviceInfo.deviceType.toString()
                    )
                }
            }
        }
    }

    /**
     * 删除设备
     */
    fun onDeviceRemoved(deviceList: List<DeviceInfo>) {
        // The ids are mapped on the caller thread, and only the ids reach the observer.
        val deviceListId=deviceList.map { it.id }
        scope.launch {
            for (deviceId in deviceListId) {
                observer?.onDeviceRemoved(deviceId)
            }
            Logger2.logger.infoWithTag(TAG, "onDeviceRemoved deviceListId: $deviceListId")
        }
    }

    override fun scan() {
        Logger2.logger.infoWithTag(TAG, "reScan")
        // A list is pulled only when the service reports it is not bound. When it reports bound,
        // scan does nothing.
        val isOpConnected = opDeviceAction.isServiceBound()
        if (!isOpConnected) {
            fetchOpDeviceList()
        }
    }

    fun scanOpTvDevices() {
        // 所有未被Synergy管理的OP TV设备，需要注册到OPDeviceManager中
        val unRegisterTvDevices = deviceManagerUsecase.getDevices().filter {
            it.deviceType == DeviceType.TV && it.deviceAppPackage == "com.oppo.optvassistant" &&
                !it.isSynergyDevice
        }.filterIsInstance<DeviceInfo>()
        if (unRegisterTvDevices.isNotEmpty()) {
            opDeviceAction.transformTvAssistantDevice(unRegisterTvDevices)
            // The cards are identified by myDeviceId rather than id.
            val tvIds = unRegisterTvDevices.map {
                it.myDeviceId
            }
            // This runs on the caller's thread and blocks it until the UI request finishes.
            notifyUiRemoveDeprecatedCards(tvIds)
        }
    }

    /**
     * Values are rewritten in place. A battery value of 120 reports "battery 120" and is then set
     * to 100. A value of exactly 100 is left unchanged.
     */
    private fun clampBatteryValues(deviceInfo: DeviceInfo) {
        deviceInfo.batteryList.forEach { battery ->
            if (battery.value > 100) {
                DeviceDetailPageEvent.deviceErrorValue(
                    deviceInfo.deviceType.toString(),
                    "1",
                    "battery ${battery.value}"
                )
                battery.value = 100
            }
        }
        deviceInfo.tslList?.forEach { tslItem ->
            if (tslItem.id.compareTo("batteryLevel_1280_1") == 0) {
                val item: Any? = tslItem.value
                // A String value of "150" parses to 150.0 and is clamped to the Int 100. Text such
                // as "abc", and any other type, is left as it is.
                if (item != null && isValueAbove(item, 100)) {
                    DeviceDetailPageEvent.deviceErrorValue(
                        deviceInfo.deviceType.toString(),
                        "1",
                        "battery ${tslItem.value}"
                    )
                    tslItem.value = 100
                }
            }
        }
    }

    override fun setDevicesRestricted(restricted: Boolean, deviceIds: List<String>) {
        opDeviceAction.notifyDeviceCenterState(restricted, deviceIds)
    }

    override fun delete(device: Device): String {
        return opDeviceAction.deleteDevice(device)
    }

    override fun toDetailPanel(deviceId: String) {
        // The registry supplies the deviceType the service call needs. An unknown id only logs a
        // warning.
        val device = deviceManagerUsecase.findByDeviceId(deviceId)
        if (device != null) {
            opDeviceAction.jumpToDetailPanel(deviceId, device.deviceType)
        } else {
            Logger2.logger.warnWithTag(TAG, "toDetailPanel device is null")
        }
    }

    override fun ctrlDevice(deviceId: String, propertyId: String, value: String) {
        val device = deviceManagerUsecase.findByDeviceId(deviceId)
        if (device != null) {
            opDeviceAction.controlDevice(deviceId, device.deviceType, propertyId, value)
        } else {
            Logger2.logger.warnWithTag(TAG, "ctrlDevice device is null")
        }
    }

    override fun bind(observer: DeviceCallback, result: ScannerResultCallback) {
        Logger2.logger.debugWithTag(TAG, "registerObserver observer")
        // stop removes this registration by the key "op_synergy_manage", not by this instance.
        InterProcessorPool.register(synergyProcessor)
        // Each callback reads observer with ?. when it runs, so it is assigned before the
        // listener is registered.
        this.observer = observer
        // Each lambda only forwards to the public handlers, which move the work onto scope.
        opDeviceAction.registerDeviceChangeListener(
            onDeviceAdded = { it ->
                onDeviceAdded(it)
            },
            onDeviceInfoChanged = { it ->
                onDeviceInfoChanged(it)
            },
            onDeviceRemoved = { it ->
                onDeviceRemoved(it)
            }
        )
    }

    override fun stop() {
        Logger2.logger.infoWithTag(TAG, "onCleared")
        // 卸载Synergy管理ClientProcessor
        InterProcessorPool.remove("op_synergy_manage")
        // The observer is cleared first, so coroutines already queued on scope find null and skip
        // their callbacks.
        observer = null
        scope.cancel()
        opDeviceAction.unRegisterDeviceChangeListener()
        opDeviceAction.close()
        // Closing the dispatcher shuts down its executor. Neither the dispatcher nor the scope is
        // created again, so work launched after stop does not run.
        dispatcher.close()
    }

    override fun refreshOpDeviceList() {
        fetchOpDeviceList()
    }

    override fun resume() {
        Logger2.logger.infoWithTag(TAG, "onDevicesLoaded")
        scanOpTvDevices()
    }

    private fun fetchOpDeviceList() {
        Logger2.logger.infoWithTag(TAG, "getOpDeviceList")
        // Both callbacks hop onto scope, so error logging and reconciliation are ordered with the
        // other observer calls.
        opDeviceAction.getDeviceList(
            { code, message -> // onError
                scope.launch {
                    Logger2.logger.errorWithTag(
                        TAG,
                        "getOpDeviceList, onError: code: $code, message: $message"
                    )
                }
            },
            { it -> // onResult
                scope.launch {
                    run {
                        Logger2.logger.infoWithTag(TAG, "getOpDeviceList, onResult")
                        // A snapshot of the synergy devices' myDeviceIds is taken on the worker
                        // thread just before the result is applied.
                        val deviceList = deviceManagerUsecase.getDevices().filter {
                            it.isSynergyDevice
                        }
                        // 保存原始已连接设备的my_device_id，后续根据这个进行判断是否需要删除
                        val exitedDevicesId = deviceList.map {
                            it.myDeviceId
                        }

                        val foundDeviceIds = mutableListOf<String>()
                        // For example, existing ids {A, B} and a result of [B, C] produce an
                        // update for B, an add for C and a removal of A.
                        for (deviceInfo in it) {
                            clampBatteryValues(deviceInfo)
                            foundDeviceIds.add(deviceInfo.myDeviceId)
                            if (exitedDevicesId.contains(deviceInfo.myDeviceId)) {
                                observer?.onDeviceUpdated(
                                    deviceInfo
                                ) // 对已有设备信息更新
                            } else {
                                observer?.onDeviceAdded(deviceInfo) // 添加新设备
                            }
                            // 收集掌心互联无名称的数量
                            if (deviceInfo.name.isEmpty()) {
                                DeviceMainPageEvent.deviceNoNameCount(
                                    deviceInfo.deviceType.toString()
                                )
                            }
                        }
                        // The filter does a linear contains per id. Duplicate ids in the result
                        // simply repeat the add or update call.
                        val deviceIdsToRemove = exitedDevicesId.filter { id ->
                            !foundDeviceIds.contains(id)
                        }
                        deviceIdsToRemove.forEach {
                            observer?.onDeviceRemoved(it)
                        }
                    }
                }
            }
        )
    }

    /**
     * The comparison is strict, so a value equal to the threshold returns false. Strings that do
     * not parse as numbers also return false.
     */
    fun isValueAbove(value: Any, threshold: Int): Boolean {
        return when (value) {
            is Number -> value.toDouble() > threshold
            is String -> value.toDoubleOrNull()?.let { it > threshold } ?: false
            else -> false
        }
    }

    private fun notifyUiRemoveDeprecatedCards(deviceIds: List<String>) {
        Logger2.logger.infoWithTag(TAG, "notifyUIRemoveDeprecatedCards")
        val bundle = Bundle()
        // The ids travel as one JSON array string under a single bundle key.
        bundle.putString("op_device_id", JsonUtils.toJson(deviceIds))
        try {
            // this is block to sendRequest
            runBlocking {
                uiIpcManager.remoteRequest(
                    "op_device_req",
                    "remove_deprecated_cards",
                    "",
                    bundle
                )
            }
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(TAG, "error: ${e.message}", e)
        }
    }

    companion object {
        private const val TAG = "OPSynergyScannerImpl"
        private fun createThread(runnable: Runnable): Thread {
            // Each scanner instance gets its own thread under this fixed name.
            return Thread(runnable, "mydevices-opsynergy-single")
        }
    }
}
