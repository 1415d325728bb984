/*
 * Keeps the stored classic Bluetooth cards (types BTDEVICE and BT_AIRPODS) in step with the
 * system's bonded devices and pushes changes to a single DeviceCallback observer. bind and reScan
 * register the method handler with InterProcessorPool and install this object as the
 * HomeDataSource listener; bind also stores the observer, and stop removes the handler and drops
 * the observer. scan and reScanAndRemove rebuild DeviceInfo objects from the whole bonded list on
 * a shared IO coroutine scope. The listener callbacks for connection, battery, alias, noise mode,
 * unbonding and adapter-off events each update single cards, mostly through onDeviceInfoChanged or
 * DeviceMonitor. HEADSET and WATCH cards stored under the same address are skipped by the rescan,
 * the plain battery callback and onDeviceInfoChanged.
 */
package com.heytap.mydevices.core.device

import org.koin.core.component.KoinComponent
import kotlinx.coroutines.Dispatchers
import android.bluetooth.BluetoothDevice
import android.bluetooth.OplusBluetoothAdapter
import android.util.Log
import app.core.AddressMasker
import app.core.HomeDataSource
import app.core.BluetoothListener
import app.core.BluetoothMethodHandler
import app.core.BluetoothScanner
import app.core.Device
import app.core.DeviceCallback
import app.core.DeviceIconConverterApi
import app.core.DeviceMonitor
import app.core.DeviceOperation
import app.core.DeviceRegistry
import app.core.Logger2
import app.core.ScannerResultCallback
import app.core.ResultFactory
import kotlinx.coroutines.SupervisorJob
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.bluetooth.AirpodsStatusObserver
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import com.heytap.mydevices.core.bluetooth.BluetoothDeviceExt
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.core.utils.safeLogString
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.TSLItem
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The registry is queried afresh through getDevices at almost every decision rather than cached,
 * so each step sees cards added or changed by earlier callbacks.
 */
class BlueToothScannerImpl(
    private val devicesManagerUsecase: DeviceRegistry,
    private val blueToothAction: HomeDataSource,
    private val operationManager: DeviceOperation,
    private val deviceIconConverter: DeviceIconConverterApi,
    private val deviceAggregation: DeviceMonitor,
    private val deviceWorkManager: DeviceWorkManager
) : BluetoothScanner, BluetoothListener, KoinComponent,
    AirpodsStatusObserver.StatusCallback {

    /**
     * Set by bind and cleared by stop. Direct notifications use a safe call and are dropped while
     * it is null, and DeviceMonitor calls then receive null.
     */
    private var observer: DeviceCallback? = null

    companion object {
        /**
         * A single scope shared by every instance. The SupervisorJob keeps one failing scan from
         * cancelling other running children, and Dispatchers.IO keeps registry and adapter reads
         * off the caller's thread.
         */
        val coroutineScope = CoroutineScope(SupervisorJob().plus(Dispatchers.IO))
    }

    private val context = BaseApplication.context

    private val oplusBluetoothAdapter: OplusBluetoothAdapter =
        OplusBluetoothAdapter.getOplusBluetoothAdapter()

    /**
     * Builds the richer DeviceInfo used for BT_AIRPODS handling, passing oldDeviceInfo through
     * when one is given. A name equal to the literal "Null" is replaced by the stored card's name
     * for the same address, or by "Unknown". Unlike convertToDeviceInfo, it never returns null.
     */
    private fun fillDeviceInfo(
        bonedDevice: BluetoothDevice,
        oldDeviceInfo: DeviceInfo?,
        masterSide: Int
    ): DeviceInfo {
        val deviceInfo = BluetoothDeviceExt.toAirPodsDeviceInfo(bonedDevice, oldDeviceInfo, masterSide)
        if (deviceInfo.name == "Null") {
            deviceInfo.name =
                devicesManagerUsecase.getDevices().find { it.macAddress == deviceInfo.macAddress }?.deviceName
                    ?: "Unknown"
        }
        return deviceInfo
    }

    /**
     * Uses the same name fallback as fillDeviceInfo, but returns null when neither the adapter nor
     * the registry supplies a name, so callers drop nameless devices. Example: an adapter name of
     * "Null" with no stored card for that address becomes "Unknown" and yields null, while a
     * stored card named "Car kit" supplies that name instead.
     */
    private fun convertToDeviceInfo(bonedDevice: BluetoothDevice, masterSide: Int): DeviceInfo? {
        val deviceInfo = BluetoothDeviceExt.toBluetoothDeviceInfo(bonedDevice, masterSide)
        if (deviceInfo.name == "Null") {
            deviceInfo.name =
                devicesManagerUsecase.getDevices().find { it.macAddress == deviceInfo.macAddress }?.deviceName
                    ?: "Unknown"
            if (deviceInfo.name == "Unknown") {
                Logger2.forest.errorWithTag("BlueToothScannerImpl", "convertToDeviceInfo deviceInfo.name Unknown ")
                return null
            }
            return deviceInfo
        }
        return deviceInfo
    }

    /**
     * A lazy delegated property compiles to a getter. Renaming that getter on the JVM stops it
     * from clashing with the explicit getBlueToothProcessor() below. The handler is created once,
     * on first use.
     */
    @get:JvmName("blueToothProcessorInstance")
    private val blueToothProcessor: BluetoothMethodHandler by lazy {
        BluetoothMethodHandler(this, operationManager)
    }

    fun getBlueToothProcessor(): BluetoothMethodHandler {
        return blueToothProcessor
    }

    /**
     * Runs a full reconciliation asynchronously. Each bonded device is converted, and each
     * non-null result is monitored and then skipped, updated or added. After that, stored BTDEVICE
     * and BT_AIRPODS cards whose address is no longer bonded are removed. Example with force
     * false: stored A (BTDEVICE), H (HEADSET) and B (BTDEVICE), and bonded A, H and C. A is
     * updated, H is skipped, C is added and B is removed.
     */
    override fun getBluetoothBonedDevices(force: Boolean, removeDeviceId: String) {
        coroutineScope.launch {
            val deviceInfoList = blueToothAction.getDevices().map { bluetoothDevice ->
                Logger2.forest.debugWithTag(
                    "BlueToothScannerImpl",
                    "getBluetoothBonedDevices = ${OplusBluetoothAdapterWrapper.isAirpodsDevice(bluetoothDevice)}"
                )
                // The special branch is chosen either by the live adapter check or by a stored
                // card of type BT_AIRPODS, so a card keeps that handling even when the adapter
                // check fails.
                val deviceUnitRemember =
                    devicesManagerUsecase.getDevices()
                        .find { it.macAddress == bluetoothDevice.address }
                if (OplusBluetoothAdapterWrapper.isAirpodsDevice(bluetoothDevice) ||
                    deviceUnitRemember?.deviceType == DeviceType.BT_AIRPODS
                ) {
                    val oldDeviceInfo = deviceUnitRemember as? DeviceInfo
                    fillDeviceInfo(bluetoothDevice, oldDeviceInfo, -1)
                } else {
                    convertToDeviceInfo(bluetoothDevice, -1)
                }
            }
            // Both lists are read once, before the loop, so cards added during this loop do not
            // change how later entries are classified.
            val macAddressList = devicesManagerUsecase.getDevices().map { it.macAddress }
            val headSetDeviceList = devicesManagerUsecase.getDevices()
                .filter { it.deviceType == DeviceType.HEADSET || it.deviceType == DeviceType.WATCH }
                .map { it.macAddress }
            Logger2.forest.debugWithTag(
                "BlueToothScannerImpl",
                "getBluetoothBonedDevices = $deviceInfoList, macAddressList = ${macAddressList.map { AddressMasker.maskAddress(it) }}, headSetDeviceList = ${headSetDeviceList.map { AddressMasker.maskAddress(it) }}, force = $force, isBluetoothEnabled = ${OplusBluetoothAdapterWrapper.isBluetoothOn()}"
            )
            // When the adapter is off, the coroutine returns here. Neither the updates nor the
            // removal pass run, and every stored card is kept.
            if (OplusBluetoothAdapterWrapper.isBluetoothOn()) {
                deviceInfoList.forEach {
                    if (it != null) {
                        Logger2.forest.debugWithTag("BlueToothScannerImpl", "deviceInfoList forEach device = $it")
                        it.mac?.let { mac -> deviceAggregation.monitorDevice(mac) }
                        // Headsets and watches are only re-added on a forced rescan that targets them
                        if (headSetDeviceList.contains(it.macAddress) && (!force || removeDeviceId != it.myDeviceId)) {
                            return@forEach
                        }
                        // A known address without force is only updated. With force it falls
                        // through to onDeviceAdd with force set, so DeviceMonitor re-adds it.
                        if (macAddressList.contains(it.macAddress) && !force) {
                            Logger2.forest.debugWithTag(
                                "BlueToothScannerImpl",
                                "getBluetoothBonedDevices onDeviceUpdated = $it"
                            )
                            deviceAggregation.onDeviceUpdated(it, observer)
                            return@forEach
                        }
                        Logger2.forest.debugWithTag(
                            "BlueToothScannerImpl",
                            "getBluetoothBonedDevices onDeviceAdd = $it"
                        )
                        deviceAggregation.onDeviceAdd(it, observer, force)
                    }
                }
            } else {
                Logger2.forest.errorWithTag("BlueToothScannerImpl", "bluetooth is not enable, not update.")
                return@launch
            }

            // Only BTDEVICE and BT_AIRPODS cards are candidates, so HEADSET and WATCH cards are
            // never removed here. The registry is read again, so cards added above are included,
            // but they survive because their addresses are in the bonded list.
            val removeList = devicesManagerUsecase.getDevices().filter {
                it.deviceType == DeviceType.BTDEVICE || it.deviceType == DeviceType.BT_AIRPODS
            }
            val bondedMacAddressList = deviceInfoList.map { it?.macAddress }
            removeList.forEach {
                if (!bondedMacAddressList.contains(it.macAddress)) {
                    Logger2.forest.debugWithTag(
                        "BlueToothScannerImpl",
                        "getBluetoothBonedDevices onDeviceRemoved = $it"
                    )
                    removeDevice(it)
                }
            }
        }
    }

    /**
     * With force set, a headset or watch card is re-added only when its myDeviceId equals
     * removeDeviceId. Every other known card goes to onDeviceAdd with force instead of being
     * updated.
     */
    override fun reScanAndRemove(removeDeviceId: String) {
        Logger2.forest.infoWithTag("BlueToothScannerImpl", "reScan removeDeviceId = $removeDeviceId")
        //重新扫描，移除列表
        getBluetoothBonedDevices(true, removeDeviceId)
    }

    /**
     * processDeviceState calls this on every known-device state change that the adapter reports as
     * CONNECTED for a device passing the isAirpodsDevice check.
     */
    fun registerFunctionListener() {
        Logger2.forest.debugWithTag("BlueToothScannerImpl", "registerFunctionListener")
        AirpodsStatusObserver.getInstance().addCallback(this)
    }


    /**
     * Does not scan by itself; scan or reScan must run to load the initial list.
     */
    override fun bind(observer: DeviceCallback, result: ScannerResultCallback) {
        Logger2.forest.debugWithTag("BlueToothScannerImpl", "registerObserver observer")
        InterProcessorPool.register(getBlueToothProcessor())
        blueToothAction.setListener(this)
        this.observer = observer
    }

    /**
     * Devices accepted by isAirpodsDevice are ignored here and are left to the IntArray overload.
     * Updates are debounced per address for 1000 ms, and the block never uses the reported
     * batteryLevel; it reads the level from the adapter when it runs.
     */
    override fun onBatteryLevelChanged(bluetoothDevice: BluetoothDevice, batteryLevel: Int) {
        Logger2.forest.infoWithTag(
            "BlueToothScannerImpl",
            "onDevicesBatteryUpdate, batteryLevel = $batteryLevel "
        )
        if (OplusBluetoothAdapterWrapper.isAirpodsDevice(bluetoothDevice)) {
            Logger2.forest.infoWithTag(
                "BlueToothScannerImpl",
                "onDevicesBatteryUpdate IsAirpodsDevice"
            )
            return
        }
        deviceWorkManager.debounce(bluetoothDevice.address, DebounceType.BATTERY_UPDATE,  1000){
            // The debounced block runs later, so the connection is checked again at that point.
            if (!OplusBluetoothAdapterWrapper.isConnected(bluetoothDevice.address)) {
                Logger2.forest.infoWithTag("BlueToothScannerImpl", " ${AddressMasker.maskAddress(bluetoothDevice.address)} is already disconnected ! ")
                return@debounce
            }
            val oldDeviceInfo = devicesManagerUsecase.getDevices()
                .find { it.macAddress == bluetoothDevice.address }
            val bleMacAddressList = devicesManagerUsecase.getDevices().map { it.macAddress }
            val headSetDeviceList = devicesManagerUsecase.getDevices()
                .filter { it.deviceType == DeviceType.HEADSET || it.deviceType == DeviceType.WATCH }
                .map { it.macAddress }
            // Only stored cards that are not HEADSET or WATCH are refreshed.
            if (!headSetDeviceList.contains(oldDeviceInfo?.macAddress) &&
                bleMacAddressList.contains(oldDeviceInfo?.macAddress)
            ) {
                if (oldDeviceInfo != null) {
                    // setBatteryList replaces both the battery info and the status items. The
                    // single status item carries the adapter's current level.
                    oldDeviceInfo.setBatteryList(
                        BluetoothDeviceExt.getSingleBatteryInfo(oldDeviceInfo.macAddress),
                        listOf(
                            TSLItem(
                                "batteryLevel_1280_1",
                                OplusBluetoothAdapterWrapper.getBatteryLevel(oldDeviceInfo.macAddress)
                            )
                        )
                    )
                    getObserver()?.onDeviceUpdated(oldDeviceInfo as DeviceInfo)
                } else {
                    Logger2.forest.warnWithTag(
                        "BlueToothScannerImpl",
                        "can not find current battery card."
                    )
                }
            }
        }
    }

    /**
     * Each stored BTDEVICE and BT_AIRPODS card is marked disconnected and sent through
     * onDeviceInfoChanged. Because the card is stored, it reaches DeviceMonitor as an update, and
     * that path never marks it connected again, even when the adapter still reports a link.
     */
    override fun onDataCleared() {
        val deviceInfoList = devicesManagerUsecase.getDevices()
        Logger2.forest.infoWithTag("BlueToothScannerImpl", "onDataCleared, deviceInfoList = ${deviceInfoList.safeLogString()}")
        deviceInfoList.forEach {
            if (it.deviceType == DeviceType.BTDEVICE ||
                it.deviceType == DeviceType.BT_AIRPODS
            ) {
                it.setDisconnected()
                onDeviceInfoChanged(it as DeviceInfo)
            }
        }
    }

    fun getObserver() = observer

    /**
     * Routes one card. A stored HEADSET or WATCH address is dropped. A stored address gets its
     * connection and battery reconciled and is sent as an update. An unknown address is added only
     * if the card is already connected. Example: a new card in a disconnected state is not added,
     * and the same card after connecting is added with force false.
     */
    private fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
        // This blocks the calling thread for 300 ms on every call. onDataCleared and
        // onBluetoothOff call it once per device, so four stored devices stall the caller for
        // about 1.2 s.
        Thread.sleep(300)
        // The registry is read after the wait, so changes made during it are seen.
        val deviceInfoList = devicesManagerUsecase.getDevices().toList()
        val macAddressList = deviceInfoList.map { it.macAddress }
        val headSetAndWatchAddress = deviceInfoList.filter {
            it.deviceType == DeviceType.HEADSET || it.deviceType == DeviceType.WATCH
        }.map { it.macAddress }
        Logger2.forest.infoWithTag("BlueToothScannerImpl", "onDeviceInfoChanged, headSetAndWatchAddress = ${headSetAndWatchAddress.map { AddressMasker.maskAddress(it) }}, macAddressList = ${macAddressList.map { AddressMasker.maskAddress(it) }}, deviceInfo = ${AddressMasker.maskAddress(deviceInfo.macAddress)}")
        if (headSetAndWatchAddress.contains(deviceInfo.macAddress)) {
            // 跳过处理
            return
        }
        if (macAddressList.contains(deviceInfo.macAddress)) {
            // This path only ever marks a card disconnected. Setting it connected is left to the
            // callers before they get here.
            if (!OplusBluetoothAdapterWrapper.isConnected(deviceInfo.macAddress)) {
                deviceInfo.setDisconnected()
            } else if (deviceInfo.deviceType == DeviceType.BTDEVICE && deviceInfo.batteryList.size == 1) {
                val batteryLevel = deviceInfo.batteryList[0].value
                Logger2.forest.infoWithTag("BlueToothScannerImpl", "onDeviceInfoChanged, onDeviceUpdated batteryLevel = $batteryLevel")
                if (batteryLevel == -1) {
                    deviceInfo.setBatteryList(
                        BluetoothDeviceExt.getSingleBatteryInfo(deviceInfo.macAddress),
                        listOf(
                            TSLItem(
                                "batteryLevel_1280_1",
                                OplusBluetoothAdapterWrapper.getBatteryLevel(deviceInfo.macAddress)
                            )
                        )
                    )
                }
            }
            Logger2.forest.infoWithTag("BlueToothScannerImpl", "onDeviceInfoChanged, onDeviceUpdated deviceInfo = ${deviceInfo.safeLogString()}")
            deviceInfo.mac?.let { deviceAggregation.monitorDevice(it) }
            deviceAggregation.onDeviceUpdated(deviceInfo, observer)
        } else {
            if (deviceInfo.isConnected) {
                Logger2.forest.infoWithTag("BlueToothScannerImpl", "onDeviceInfoChanged, onDeviceAdd state = ${deviceInfo.connectState}")
                deviceInfo.mac?.let { deviceAggregation.monitorDevice(it) }
                deviceAggregation.onDeviceAdd(deviceInfo, observer, false)
            } else {
                Logger2.forest.infoWithTag(
                    "BlueToothScannerImpl",
                    "onDeviceInfoChanged, unconnected devices do not need to be added"
                )
            }
        }
    }

    /**
     * Tells only the observer. Unlike removeDevice, it does not touch the registry or the bond.
     */
    fun notifyDeviceRemoved(device: Device) {
        observer?.onDeviceRemoved(device.myDeviceId)
    }

    /**
     * Looks up only BTDEVICE and BT_AIRPODS cards, so an address stored as HEADSET or WATCH is
     * treated as unknown here and is later dropped by onDeviceInfoChanged. Exceptions from
     * processing are logged and swallowed, so none reaches the HomeDataSource caller.
     */
    override fun onDeviceStateChanged(bluetoothDevice: BluetoothDevice, connectionState: Int) {
        Logger2.forest.infoWithTag("BlueToothScannerImpl", "onDeviceStateChanged!")
        val oldDeviceInfo = devicesManagerUsecase.getDevices()
            .find { it.macAddress == bluetoothDevice.address && (it.deviceType == DeviceType.BTDEVICE || it.deviceType == DeviceType.BT_AIRPODS) }
        try {
            processDeviceState(oldDeviceInfo, bluetoothDevice, connectionState)
        } catch (e: Exception) {
            Logger2.forest.error("BlueToothScannerImpl", "onDeviceStateChanged error", e)
        }
    }

    fun onBluetoothEnabled() {
    }

    /**
     * Renames any stored card with this address, whatever its type, and sends it straight to the
     * observer without going through DeviceMonitor.
     */
    override fun onDeviceAliasChanged(bluetoothDevice: BluetoothDevice, newName: String) {
        val oldDeviceInfo = devicesManagerUsecase.getDevices()
            .find { it.macAddress == bluetoothDevice.address }
        if (oldDeviceInfo != null) {
            oldDeviceInfo.setDeviceName(newName)
            observer?.onDeviceUpdated(oldDeviceInfo as DeviceInfo)
        } else {
            Logger2.forest.warnWithTag("BlueToothScannerImpl", "can not find current rename card.")
        }
    }

    /**
     * Removes the handler by the key "blue_tooth_manage" rather than by instance, refreshes the
     * data source and drops the observer.
     */
    override fun stop() {
        Logger2.forest.infoWithTag("BlueToothScannerImpl", "onCleared")
        InterProcessorPool.remove("blue_tooth_manage")
        blueToothAction.refresh()
        observer = null
    }

    /**
     * Only notifies the observer, and only for BTDEVICE and BT_AIRPODS cards. It does not call
     * removeBond or change the registry.
     */
    override fun onDeviceUnbonded(bluetoothDevice: BluetoothDevice) {
        val oldDeviceInfo = devicesManagerUsecase.getDevices()
            .find { it.macAddress == bluetoothDevice.address }
        Logger2.forest.infoWithTag(
            "BlueToothScannerImpl",
            "onDevicesUnpaired  getDeviceName = ${oldDeviceInfo?.deviceName?.let { AddressMasker.maskName(it) }} getDeviceType = ${oldDeviceInfo?.deviceType}"
        )
        if (oldDeviceInfo != null && ( (oldDeviceInfo.deviceType == DeviceType.BTDEVICE || oldDeviceInfo.deviceType == DeviceType.BT_AIRPODS))) {
            observer?.onDeviceRemoved(oldDeviceInfo.myDeviceId)
        }
    }

    /**
     * Does the same work as onDataCleared, but filters first and returns at once when no such card
     * is stored.
     */
    override fun onBluetoothOff() {
        val deviceInfoList = devicesManagerUsecase.getDevices().filter {
            it.deviceType == DeviceType.BT_AIRPODS || it.deviceType == DeviceType.BTDEVICE
        }
        if (deviceInfoList.isEmpty()) {
            return
        }
        deviceInfoList.forEach {
            it.setDisconnected()
            onDeviceInfoChanged(it as DeviceInfo)
        }
    }

    override fun onWearStatusChanged(remoteDevice: BluetoothDevice?, left: Int, right: Int) {
        Logger2.forest.infoWithTag("BlueToothScannerImpl", "onWearStatusChanged left $left right $right")
    }

    /**
     * Delegates to DeviceMonitor.removeBond with the current observer and returns its result
     * string unchanged.
     */
    override fun removeDevice(device: Device): String {
        return deviceAggregation.removeBond(device, observer)
    }

    /**
     * Re-registers the handler and listener as bind does, but leaves the observer as it is, so
     * after stop it stays null. The result is built from fixed values because the scan itself runs
     * asynchronously.
     */
    override fun reScan(): String {
        Logger2.forest.debugWithTag("BlueToothScannerImpl", "reScan")
        InterProcessorPool.register(getBlueToothProcessor())
        blueToothAction.setListener(this)
        scan()
        return ResultFactory.buildResult(0, "")
    }

    /**
     * A non-forced reconciliation with an empty removeDeviceId, so headset and watch cards are
     * always skipped.
     */
    override fun scan() {
        Logger2.forest.infoWithTag("BlueToothScannerImpl", "startScan")
        getBluetoothBonedDevices(false, "")
    }

    /**
     * Drops null or empty arrays, and drops everything when the holder reports no support. The
     * connection is checked before debouncing, so no work is queued for a disconnected device, and
     * checked again inside the block.
     */
    override fun onBatteryLevelChanged(remoteDevice: BluetoothDevice?, batteryLevel: IntArray?) {
        if (remoteDevice == null || batteryLevel == null || batteryLevel.isEmpty() || !AirpodsUtilsHolder.isAirPodsSupported()) {
            return
        }
        Logger2.forest.infoWithTag("BlueToothScannerImpl", "onBatteryLevelChanged  batteryInfo  ${batteryLevel.contentToString()}")
        if (!OplusBluetoothAdapterWrapper.isConnected(remoteDevice.address)) return
        deviceWorkManager.debounce(remoteDevice.address, DebounceType.BATTERY_UPDATE, 1000){
            try {
                if (!OplusBluetoothAdapterWrapper.isConnected(remoteDevice.address)) {
                    Logger2.forest.infoWithTag(
                        "BlueToothScannerImpl",
                        " ${AddressMasker.maskAddress(remoteDevice.address)} is already disconnected ! "
                    )
                    return@debounce
                }

                val oldDeviceInfo = devicesManagerUsecase.getDevices()
                    .find { it.macAddress == remoteDevice.address }
                if (oldDeviceInfo != null) {
                    // The parsed extended feature mask selects the type code passed to both
                    // builders: 2000 when isHeadset is true, otherwise 2001.
                    val deviceSubType = OplusBluetoothAdapterWrapper.getDeviceExtendFeatureMask(remoteDevice)
                    val batteryInfoType = if (AirpodsUtilsHolder.parseFeatureMask(deviceSubType).isHeadset) {
                        2000
                    } else {
                        2001
                    }
                    oldDeviceInfo.setBatteryList(
                        BluetoothDeviceExt.getBatteryInfos(batteryInfoType, batteryLevel),
                        BluetoothDeviceExt.getDeviceStatusItems(batteryInfoType, batteryLevel, remoteDevice.address, deviceSubType),
                    )
                    getObserver()?.onDeviceUpdated(oldDeviceInfo as DeviceInfo)
                }
            } catch (e: Exception) {
                Logger2.forest.error("BlueToothScannerImpl", "onBatteryLevelChanged error", e)
            }
        }
    }



    override fun onNoiseModeChanged(remoteDevice: BluetoothDevice?, noiseModel: Int) {

        // Only positive noise modes from a supported device are handled; any other call does
        // nothing.
        if (remoteDevice != null && AirpodsUtilsHolder.isAirPodsSupported() && noiseModel > 0) {
            Logger2.forest.debugWithTag("BlueToothScannerImpl", "onNoiseModeChanged: $noiseModel")
            if (!OplusBluetoothAdapterWrapper.isConnected(remoteDevice.address)) return
            deviceWorkManager.debounce(remoteDevice.address, DebounceType.NOISE_MODE_CHANGED, 1000){
                try {
                    if (!OplusBluetoothAdapterWrapper.isConnected(remoteDevice.address)) {
                        Logger2.forest.infoWithTag(
                            "BlueToothScannerImpl",
                            "onNoiseModeChanged ${AddressMasker.maskAddress(remoteDevice.address)} is already disconnected ! "
                        )
                        return@debounce
                    }
                    val oldDeviceInfo = devicesManagerUsecase.getDevices().find {
                        it.macAddress == remoteDevice.address
                    } ?: return@debounce
                    // A mode change marks the stored card connected before it is rebuilt.
                    oldDeviceInfo.setConnected()
                    val deviceSubType = OplusBluetoothAdapterWrapper.getDeviceExtendFeatureMask(remoteDevice)
                    val batteryInfoType = if (AirpodsUtilsHolder.parseFeatureMask(deviceSubType).isHeadset) {
                        2000
                    } else {
                        2001
                    }
                    // Battery info is re-read from the adapter. Status items are copied from the
                    // card with only the noise cancelling entry replaced, so a card without that
                    // entry keeps its items, and a null list becomes empty.
                    val changedBatteryInfo = BluetoothDeviceExt.getBatteryInfos(batteryInfoType, OplusBluetoothAdapterWrapper.getBatteryInfo(remoteDevice.address))
                    val changedStatusItems = (oldDeviceInfo.tSLItemList ?: emptyList()).map {
                        if (it.id == "smartNoiseCancellingMode_16128_2") {
                            it.copy(value = BluetoothDeviceExt.toNoiseModeCode(noiseModel))
                        } else it
                    }

                    // Shortcuts are rebuilt with defaults on every accepted change.
                    oldDeviceInfo.setDeviceShortCuts(BluetoothDeviceExt.getShortCutsWithDefaults(deviceSubType, 0, remoteDevice.address, 2, null))
                    oldDeviceInfo.setBatteryList(changedBatteryInfo, changedStatusItems)
                    Log.d(
                        "BlueToothScannerImpl",
                        "onNoiseModeChangedCallback: $oldDeviceInfo"
                    )
                    getObserver()?.onDeviceUpdated(oldDeviceInfo as DeviceInfo)
                } catch (e: Exception) {
                    Logger2.forest.error("BlueToothScannerImpl", "onNoiseModeChanged error", e)
                }
            }
        }
    }

    /**
     * For an unknown address, a new card is built. The richer builder is used, after a one-second
     * blocking sleep, only when the reported state maps to CONNECTED and the device passes
     * isAirpodsDevice. A nameless plain device yields null and is ignored. In both builders,
     * connectionState is passed as the masterSide argument.
     */
    private fun processDeviceState(
        isDeviceInfo: Device?,
        device: BluetoothDevice,
        connectionState: Int
    ) {
        if (isDeviceInfo == null) {
            val deviceInfo =
                if (OplusBluetoothAdapterWrapper.toConnectState(
                        connectionState,
                        device.address
                    ) == ConnectState.CONNECTED && OplusBluetoothAdapterWrapper.isAirpodsDevice(device)
                ) {
                    Thread.sleep(1000)
                    fillDeviceInfo(device, null, connectionState)
                } else {
                    convertToDeviceInfo(device, connectionState)
                }
            if (deviceInfo != null) {
                Logger2.forest.infoWithTag("BlueToothScannerImpl", "deviceInfo!=null")
                onDeviceInfoChanged(deviceInfo)
            }

        } else {
            val connectState: ConnectState =
                OplusBluetoothAdapterWrapper.toConnectState(connectionState, device.address)
            Logger2.forest.infoWithTag(
                "BlueToothScannerImpl",
                "processDeviceState device!=null, intToConnectState = $connectState"
            )
            // CONNECTING and CONNECTED both mark the card connected; any other mapped state marks
            // it disconnected.
            if (connectState == ConnectState.CONNECTING || connectState == ConnectState.CONNECTED) {
                isDeviceInfo.setConnected()
            } else {
                isDeviceInfo.setDisconnected()
            }

            var deviceInfo = isDeviceInfo as? DeviceInfo
            // This check reads the adapter's current state, not the reported connectionState, so
            // it can disagree with the flag set just above.
            if (OplusBluetoothAdapterWrapper.getConnectState(device.address) == ConnectState.CONNECTED && OplusBluetoothAdapterWrapper.isAirpodsDevice(
                    device
                )
            ) {
                registerFunctionListener()
                deviceInfo = fillDeviceInfo(device, deviceInfo, connectionState)

            }

            // When support is off, a BT_AIRPODS card is rebuilt as a plain device. A null result
            // (no name) skips the update entirely.
            if (deviceInfo?.deviceType == DeviceType.BT_AIRPODS && !AirpodsUtilsHolder.isAirPodsSupported()) {
                deviceInfo = convertToDeviceInfo(device, connectionState)
            }
            if (deviceInfo != null) {
                // For an offline BT_AIRPODS card, the noise cancelling status item is set to 1 and
                // the battery list is kept. Shortcuts are rebuilt from the mask with 1 as the
                // second argument and set on the stored card.
                if (deviceInfo.deviceType == DeviceType.BT_AIRPODS && !deviceInfo.online) {
                    val statusItems =
                        deviceInfo.tSLItemList?.map { if (it.id == "smartNoiseCancellingMode_16128_2") it.copy(value = 1) else it }
                            ?: emptyList()
                    deviceInfo.setBatteryList(
                        deviceInfo.batteryList,
                        statusItems
                    )
                    isDeviceInfo.setDeviceShortCuts(BluetoothDeviceExt.getShortCuts(deviceInfo.mask, 1, device.address))

                }
                onDeviceInfoChanged(deviceInfo)
            }
        }
    }

}
