/*
 * Keeps the device list in step across scanners, an in-memory device cache and a local database.
 * create registers observers and starts the scan policies. On a background coroutine it then loads
 * stored devices into the cache and releases a latch; reads and scanner callbacks call waitForLoad
 * first, waiting up to two seconds for that load. Scanner callbacks feed the cache, and cache
 * listener events are written back to the database after battery values are corrected. A shared
 * bond-state map drops updates that arrive after an unpairing, and release undoes create and
 * resets the load state.
 */
package com.heytap.mydevices.core.device

import app.core.AppUtils
import app.core.ConfigObserver
import app.core.DeviceAppConfigManagerApi
import app.core.DeviceCache
import app.core.DeviceCallback
import app.core.DeviceListener
import app.core.ConfigRepository
import app.core.DeviceIconConverterApi
import app.core.DeviceLocalDao
import app.core.DeviceMonitor
import app.core.DeviceScanner
import app.core.DevicesManagerApi
import app.core.KeepAliveManager
import app.core.Logger2
import app.core.ScannerResultCallback
import app.core.Device
import app.core.AppLaunchScanLimiter

import android.content.Context

import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.core.persist.UnifiedEntranceAdapter
import com.heytap.mydevices.core.receiver.AppReceiver
import com.heytap.mydevices.core.utils.safeLogString as describeDevice
import com.heytap.mydevices.statistics.case_.DeviceDetailPageEvent
import com.oplus.mydevices.domain.entities.config.DeviceAppConfig
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.exception.QueryException

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Implements DevicesManagerApi over the injected cache, database access object, config sources and
 * icon converter; none of these is created here.
 */
class DevicesManager(
    private val cachedDevices: DeviceCache,
    private val configUsecase: ConfigRepository,
    private val devicesDbUsecase: DeviceLocalDao,
    private val keepAliveManager: KeepAliveManager,
    private val appReceiver: AppReceiver,
    private val appConfig: DeviceAppConfigManagerApi,
    private val deviceIconConverter: DeviceIconConverterApi,
    private val deviceAggregation: DeviceMonitor
) : DevicesManagerApi {

    /**
     * Per-package app scanners keyed by package name. getOrCreateScanner fills it on demand, and
     * release stops and empties it; it is separate from the fixed scanPolicies.
     */
    private val scanners = ConcurrentHashMap<String, DeviceScanner>()

    //创建协程域
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Becomes true when notifyLoaded runs or when any waitForLoad call finishes waiting, so later
     * waits return without touching the latch.
     */
    private val loaded = AtomicBoolean(false)
    /**
     * One-shot gate counted down by notifyLoaded; it is a var so resetLoadLatch can install a
     * fresh latch, since a CountDownLatch cannot be re-armed.
     */
    private var loadedLatch = CountDownLatch(1)

    /**
     * Scanner policies from ScanPolicyFactory, read on first use; create binds and starts each
     * one, notifyLoaded resumes them and release stops them.
     */
    val scanPolicies by lazy {
        ScanPolicyFactory.scanners
    }

    //启动频率过滤
    val scanPolicy = AppLaunchScanLimiter()

    /**
     * The observers below are lazy, so release passes unregisterObserver and removeListener the
     * same instances that create registered.
     */
    private val configObserver by lazy {
        createConfigObserver()
    }
    private val appChangedListener by lazy {
        createAppChangedListener()
    }
    private val deviceObserver by lazy {
        createDeviceObserver()
    }
    /**
     * Shared through bind by the policy scanners and by every per-package scanner.
     */
    private val scannerResultObserver by lazy {
        createScannerResultObserver()
    }
    private val scannerDeviceObserver by lazy {
        createScannerDeviceObserver()
    }

    /**
     * Linear search of the cached devices for the first exact macAddress match; returns null when
     * none matches.
     */
    override fun getDeviceByAddress(address: String): Device? {
        waitForLoad()
        for (sw in getDevices()) {
            if (sw.macAddress == address) {
                return sw
            }
        }
        return null
    }

    /**
     * Blank names return before any coroutine or scanner is created. With isLaunchScan the scan
     * goes through scanPolicy, so repeated launch-triggered scans of a package can be skipped;
     * otherwise the scan always runs.
     */
    override fun scanDeviceApp(packageName: String, isLaunchScan: Boolean) {
        if (packageName.isBlank()) {
            Logger2.logger.infoWithTag(
                TAG,
                "package name is blank, not scan"
            )
            return
        }
        Logger2.logger.infoWithTag(
            TAG,
            "start scan device app: $packageName, isLaunchScan = $isLaunchScan"
        )
        // Scanner lookup and scan run on the background scope, so this call returns at once; the
        // SupervisorJob keeps one failing scan from cancelling the scope's other coroutines.
        scope.launch {
            val scanner = getOrCreateScanner(packageName)
            if (isLaunchScan) {
                if (scanPolicy.shouldScan(packageName)) {
                    scanner.scan()
                    // Marked only after scan() returns, so a scan that throws is not recorded as
                    // done.
                    scanPolicy.markScanned(packageName)
                } else {
                    Logger2.logger.debugWithTag(
                        TAG,
                        "limit scan device app $packageName, just return."
                    )
                }
            } else {
                scanner.scan()
            }
        }
    }
    
    /**
     * To ensure that each [Device.batteryList] is good.
     * 经典蓝牙设备电量值小于 0 时，将电量类型置空；
     * 之后将电量值限制在 0..100。
     */
    fun addBatteryLevelValue(device : Device) {
        // A null list returns early, so clampBatteryValues is never reached from here with a null
        // list.
        val list = device.batteryList ?: run {
            Logger2.logger.infoWithTag(TAG, "addBatteryLevelValue: Battery list is null")
            return
        }
        list.forEach {
            val value = it.value
            // Only classic Bluetooth devices lose the battery type for a negative value; the value
            // itself is left for clampBatteryValues. Example: a BTDEVICE entry at -5 gets a null
            // batteryType, is then reported as "null -5" and clamped to 0.
            if (device.deviceType == DeviceType.BTDEVICE && value < 0) {
                it.batteryType = null
            }
        }
        Logger2.logger.infoWithTag(
            TAG,
            "addBatteryLevelValue $list"
        )
        // Runs after the type clearing, so error events for negative Bluetooth values carry a null
        // type.
        clampBatteryValues(device)
    }

    /**
     * 校验电量：超出范围的上报错误事件，并将电量限制在 0..100（值为 -1 的跳过）。
     */
    private fun clampBatteryValues(device: Device) {
        // Example: 120 is reported and becomes 100, and -5 is reported and becomes 0. 100 passes
        // unchanged, and -1 stays -1 because the early return skips the clamp.
        device.batteryList.forEach {
            if (it.value == -1) return@forEach
            // On an Int, >= 101 is the same bound as > 100, so exactly 100 is valid.
            if (it.value < 0 || it.value >= 101) {
                DeviceDetailPageEvent.deviceErrorValue(
                    device.deviceType.toString(),
                    "1",
                    "${it.batteryType.toString()} ${it.value}"
                )
            }
            it.value = it.value.coerceIn(0, 100)
        }
    }

    /**
     * 删除设备应用已被卸载的设备。
     */
    fun removeUninstalledDevices(devices: List<Device>) {
        // Reads the application context from BaseApplication, so this must run after the
        // application object is set up.
        val context: Context = BaseApplication.context
        Logger2.logger.infoWithTag(
            TAG,
            "check device app uninstall."
        )
        for (sw in devices) {
            // Devices with an empty deviceAppPackage are kept; only package-owned devices are
            // checked.
            if (sw.deviceAppPackage.isEmpty()) {
                continue
            }
            val isInstalled = AppUtils.isAppInstalled(context, sw.deviceAppPackage)
            if (!isInstalled) {
                Logger2.logger.infoWithTag(
                    TAG,
                    "device app has uninstalled, remove the device"
                )
                // create calls this after initDevices, so the cache already holds these devices
                // when they are removed here.
                cachedDevices.removeDevice(sw.myDeviceId)
                devicesDbUsecase.removeDevice(sw.myDeviceId)

            }
        }
    }

    /**
     * Blocks the calling thread until create's background load finishes, for at most 2000 ms;
     * reads and scanner callbacks call it so they work on the loaded cache.
     */
    fun waitForLoad() {
        if (loaded.get()) return
        try {
            Logger2.logger.debugWithTag(TAG, "wait for loading...")
            // await returns false on timeout without throwing; only an interrupt reaches the
            // catch.
            loadedLatch.await(2000, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(
                TAG,
                "error:" + e.message
            )
        } finally {
            Logger2.logger.infoWithTag(TAG, "wait done!")
            // Set even after a timeout or interrupt, so one slow load makes every later wait
            // return at once until resetLoadLatch clears the flag.
            loaded.set(true)
        }
    }

    /**
     * Must be paired with release, which stops the policies and detaches the config observer and
     * the two cache listeners added here.
     */
    override fun create() {
        Logger2.logger.infoWithTag(TAG, "create.")
        //监听app配置
        configUsecase.registerObserver(configObserver)
        //监听app的变化
        appReceiver.addListener(appChangedListener)
        //监听设备变化以保活
        cachedDevices.addListener(keepAliveManager)
        //监听设备变化
        cachedDevices.addListener(deviceObserver)
        //绑定监听器
        scanPolicies.forEach {
            // Policies are bound and start scanning before the database load. Their callbacks call
            // waitForLoad, so early results block for up to 2000 ms instead of running before
            // initDevices.
            it.bind(scannerDeviceObserver, scannerResultObserver)
            it.scan()
        }
        // The database read and cache seeding run off the calling thread. notifyLoaded is the last
        // step and releases the waiters, so a throw before it leaves them to time out.
        scope.launch {
            //从数据库获取设备信息
            val devices = devicesDbUsecase.getDevices()
            //同步到缓存
            cachedDevices.initDevices(devices)
            // Runs after initDevices, so devices of uninstalled packages are dropped from the
            // freshly filled cache as well as from the database.
            removeUninstalledDevices(devices)
            // Only registers a callback. When the icon cache directory is later deleted, every
            // policy rescans and every configured package is rescanned with isLaunchScan false, so
            // the launch limiter cannot skip it.
            deviceIconConverter.observeCacheDirDeleted {
                Logger2.logger.debugWithTag(TAG, "device icon cache has been deleted.")
                scanPolicies.forEach { it.scan() }
                configUsecase.getAllAppConfigs().forEach {
                    scanDeviceApp(it.packageName, false)
                }
            }
            //通知到所有需要等待加载完成的操作
            notifyLoaded()
            Logger2.logger.debugWithTag(TAG,
                "get database devices size: ${devices.size}"
            )
        }
    }

    /**
     * Builds the listener for AppReceiver package events; each event that can drop devices
     * rewrites the device count to settings afterwards.
     */
    fun createAppChangedListener(): AppReceiver.AppPackageListener {
        return object : AppReceiver.AppPackageListener {
            override fun onPackageDataCleared(packageName: String) {
                Logger2.logger.debugWithTag(
                    TAG,
                    "onDataCleared, package = $packageName"
                )
                // When the Bluetooth package clears its data, the first Bluetooth policy scanner
                // is reset instead of devices being removed. The second listed package matches an
                // empty branch and keeps its devices. Any other package loses every device it
                // added.
                when (packageName) {
                    "com.android.bluetooth" -> {
                        ScanPolicyFactory.scanners.filterIsInstance<BlueToothScannerImpl>()
                            .firstOrNull()
                            ?.onDataCleared()
                    }
                    "com.heytap.smarthome" -> {
                    }
                    else -> {
                        //其它app擦除数据时，删掉它派发的所有设备
                        removePackageDevices(packageName)
                    }
                }

                // removePackageDevices only launches its coroutine, so this count can be written
                // before the removals happen.
                UnifiedEntranceAdapter.writeDevicesNumToSettings()
            }

            override fun onPackageRemoved(packageName: String) {
                Logger2.logger.debugWithTag(TAG,
                    "onRemoved: package = $packageName"
                )
                //app被卸载时，删掉它派发的所有设备
                removePackageDevices(packageName)

                UnifiedEntranceAdapter.writeDevicesNumToSettings()
            }

            /**
             * A replaced package changes nothing here.
             */
            override fun onPackageReplaced(packageName: String) {}

            /**
             * Only logged; no scan is started from here.
             */
            override fun onPackageAdded(packageName: String) {
                Logger2.logger.debugWithTag(TAG,
                    "onAdded: package = $packageName"
                )
            }
        }
    }

    /**
     * Both config events request launch scans, so they pass through the AppLaunchScanLimiter in
     * scanDeviceApp.
     */
    fun createConfigObserver(): ConfigObserver {
        return object : ConfigObserver {
            override fun onPackageQueried(packageName: String) {
                Logger2.logger.debugWithTag(
                    TAG,
                    "onConfigChanged: $packageName"
                )
                scanDeviceApp(packageName, true)
            }

            override fun onConfigsChanged(apps: List<DeviceAppConfig>) {
                Logger2.logger.infoWithTag(TAG, "on config loaded.")
                // Each configured package gets its own scan request; scanDeviceApp drops blank
                // names.
                for (it in apps) {
                    scanDeviceApp(it.packageName, true)
                }
            }
        }
    }

    /**
     * Listener on the device cache that mirrors cache events into the database and the icon store;
     * create registers it and release removes it.
     */
    fun createDeviceObserver(): DeviceListener {
        return object : DeviceListener {

            override fun onDeviceStatusChanged(device: Device) {
                // stateCache is true for ids whose last scanner event was a removal and false
                // after a re-add. A null entry counts like false, so only an explicit true stops
                // the update.
                val isRemoveBonded = OplusBluetoothAdapterWrapper.stateCache[device.myDeviceId]
                Logger2.logger.infoWithTag(
                    TAG,
                    "device status data changed:${device.myDeviceId}, ${device.statusData}, isRemoveBonded:$isRemoveBonded, ${OplusBluetoothAdapterWrapper.stateCache}"
                )
                //上一次回调为删除配对，这一次的回调为多余的回调不执行下面的逻辑。
                if (isRemoveBonded == true) return
                //1 校正电量数据
                addBatteryLevelValue(device)
                //2 数据库更新状态
                devicesDbUsecase.updateDevice(device)
            }

            /**
             * A scanner's update (onDeviceUpdated) is a forced data change: the Bluetooth scanner
             * changes the cached device in place, so the cache sees no status or connection change
             * of its own. Its battery, name and connection are stored as a status change is.
             */
            override fun onDeviceDataChanged(device: Device) = onDeviceStatusChanged(device)

            /**
             * Only the connection flag is written, not the full record, so battery correction is
             * skipped on this path.
             */
            override fun onDeviceConnectChanged(device: Device) {
                val deviceId = device.myDeviceId
                val online = device.isConnected
                Logger2.logger.infoWithTag(
                    TAG,
                    "device connection state changed. id=${deviceId},online=${online}"
                )
                //更新数据库在线状态
                devicesDbUsecase.updateConnectState(deviceId, online)
            }

            /**
             * Icon changes are stored like status changes: the new item's battery values are
             * corrected first, then the whole record is updated.
             */
            override fun onDeviceIconChanged(oldItem: Device, newItem: Device) {
                val newModelId = newItem.deviceIconId
                val oldModelId = oldItem.deviceIconId
                Logger2.logger.infoWithTag(
                    TAG,
                    "on modelId changed, old: $oldModelId, new: $newModelId"
                )
                //1 校正电量数据
                addBatteryLevelValue(newItem)
                //2 更新数据库
                devicesDbUsecase.updateDevice(newItem)
            }

            /**
             * Battery values are corrected in place before the insert, so the stored record
             * already holds clamped values.
             */
            override fun onDeviceAdded(device: Device) {
                Logger2.logger.infoWithTag(
                    TAG,
                    "device add: ${device.myDeviceId}"
                )
                //1 校正电量数据
                addBatteryLevelValue(device)
                //2 添加到数据库
                devicesDbUsecase.addDevice(device)
                //下载图标
                deviceIconConverter.onIconAdd(device.deviceIconId)

                UnifiedEntranceAdapter.writeDevicesNumToSettings()
            }

            override fun onDeviceRemoved(device: Device) {
                Logger2.logger.infoWithTag(
                    TAG,
                    "device removed: ${device.myDeviceId}"
                )
                // removeIconIfUnused checks the current cache list, so the icon is kept while any
                // remaining device shares the same deviceIconId.
                devicesDbUsecase.removeDevice(device.myDeviceId)
                //没有其它设备使用相同 iconId 时，清除该图标
                removeIconIfUnused(device)

                UnifiedEntranceAdapter.writeDevicesNumToSettings()
            }

            /**
             * No action beyond logging.
             */
            override fun onDeviceChanged(device: Device) {
                Logger2.logger.debugWithTag(TAG, "on device change.")
            }
        }
    }

    /**
     * Callback through which scanners push single-device changes; the methods that touch the cache
     * wait for the initial load first so they act on the loaded cache.
     */
    fun createScannerDeviceObserver(): DeviceCallback {
        return object : DeviceCallback {
            /**
             * A new add clears the removed-pairing mark for the id, so later updates for the same
             * device are processed again.
             */
            override fun onDeviceAdded(deviceInfo: DeviceInfo) {
                Logger2.logger.infoWithTag(
                    TAG,
                    "on device add: ${deviceInfo.myDeviceId}"
                )
                //重置删除配对标记
                OplusBluetoothAdapterWrapper.stateCache[deviceInfo.myDeviceId] = false
                //等待初始化完成
                waitForLoad()
                //添加到缓存
                cachedDevices.addDevice(deviceInfo)

                UnifiedEntranceAdapter.writeDevicesNumToSettings()
            }

            /**
             * 设备连接状态发生变化
             */
            override fun onDeviceConnectionStateChange(deviceInfo: DeviceInfo) {
                Logger2.logger.infoWithTag(
                    TAG,
                    "onDeviceConnectionStateChange: ${deviceInfo.myDeviceId}"
                )
                waitForLoad()
                //更新设备状态
                cachedDevices.onDeviceConnectChanged(deviceInfo)
            }

            /**
             * Updates for an id last marked as removed are dropped before any wait, so leftover
             * callbacks after unpairing never refresh the cache.
             */
            override fun onDeviceUpdated(deviceInfo: DeviceInfo) {
                Logger2.logger.infoWithTag(
                    TAG,
                    "on device updated: deviceInfo ${deviceInfo.describeDevice()}"
                )
                //上一次回调为删除配对，这一次的回调为多余的回调不执行下面的逻辑。
                val isRemoveBonded = OplusBluetoothAdapterWrapper.stateCache[deviceInfo.myDeviceId]
                Logger2.logger.infoWithTag(
                    TAG,
                    "onDeviceUpdated :${deviceInfo.myDeviceId}, ${deviceInfo.statusData}, isRemoveBonded:$isRemoveBonded, ${OplusBluetoothAdapterWrapper.stateCache}"
                )
                if (isRemoveBonded == true) return
                waitForLoad()
                cachedDevices.refreshDevice(deviceInfo, true)
            }

            /**
             * The mark is set before anything else, on the account-exit path too, so later updates
             * for this id are ignored until onDeviceAdded resets it.
             */
            override fun onDeviceRemoved(
                deviceId: String,
                isAccountExit: Boolean,
                pkg: String
            ) {
                //标记为已删除配对，之后多余的更新回调将被忽略
                OplusBluetoothAdapterWrapper.stateCache[deviceId] = true
                Logger2.logger.infoWithTag(
                    TAG,
                    "on device removed: $deviceId " +
                            "isAccountExit = $isAccountExit"
                )
                // The account-exit path skips the explicit wait; removePackageDevices calls
                // getDevices inside its own coroutine, which waits for the load there.
                if (isAccountExit) {
                    //账号退出时，清除该包名下的所有设备
                    removePackageDevices(pkg)
                } else {
                    waitForLoad()
                    //删除设备
                    cachedDevices.removeDevice(deviceId)
                }

                UnifiedEntranceAdapter.writeDevicesNumToSettings()
            }
        }
    }

    /**
     * Receives a full result list per package; each result replaces that package's set of cached
     * devices.
     */
    private fun createScannerResultObserver(): ScannerResultCallback {
        return object : ScannerResultCallback {
            override fun onResult(pkg: String, list: List<DeviceInfo>) {
                Logger2.logger.infoWithTag(
                    TAG,
                    "onResult: pkg:$pkg"
                )
                waitForLoad()
                //删除该包名下不在扫描结果中的设备
                removeStaleDevicesForPackage(list, pkg)
                list.forEach {
                    // 如果是更新，设备缓存机制会进行处理。如果是添加，则会添加到设备列表
                    cachedDevices.addDevice(it)
                }
            }

            override fun onError(pkg: String, e: Exception) {
                Logger2.logger.warnWithTag(
                    TAG,
                    "on error, pkg:$pkg ,code: ${e}"
                )
                waitForLoad()
                // Only QueryException leads to the database check; other errors are just logged.
                if (e is QueryException) {
                    resetDisconnectIfNeeded(pkg)
                }
            }
        }
    }

    /**
     * 删除当前包名下、不在新扫描结果中的设备（缓存与数据库）
     */
    fun removeStaleDevicesForPackage(
        list: List<DeviceInfo>,
        currentPackage: String
    ): Boolean {
        Logger2.logger.debugWithTag(
            TAG,
            "current package : $currentPackage, should remove if need"
        )

        // Without this guard, an empty package would match every device whose deviceAppPackage is
        // empty and remove it.
        if (currentPackage.isEmpty()) {
            Logger2.logger.infoWithTag(
                TAG,
                "current package name is null or empty"
            )
            return false
        }

        // 找出当前包名所有的设备 id
        val deviceIds = cachedDevices.getDevices()
            .filter { it.deviceAppPackage == currentPackage }
            .map { it.myDeviceId }

        // 遍历集合，找出不在新列表中的设备 id 并删除
        deviceIds.forEach { id ->
            // 判断 id 是否在列表中已存在
            val existsInList = list.any { it.myDeviceId == id }
            // Membership is tested with list.any for each id, so an empty list removes all of the
            // package's cached devices.
            if (!existsInList) {
                // 如果不存在，删除该设备
                cachedDevices.removeDevice(id)
            }
        }

        // 删除数据库中不存在的设备
        val deviceIdsInDatabase = devicesDbUsecase.getDevices()
            .filter { it.deviceAppPackage == currentPackage }
            .map { it.myDeviceId }
        // The database gets its own pass, so ids present only in the database are pruned as well.
        deviceIdsInDatabase.forEach { id ->
            val existsInList = list.any { it.myDeviceId == id }
            if (!existsInList) {
                // 如果不存在，删除该设备
                devicesDbUsecase.removeDevice(id)
            }
        }

        // true only means the package was non-empty and both passes ran, not that anything was
        // removed.
        return true
    }

    /**
     * Waits for the load, then looks the id up in the cache; returns null when it is absent.
     */
    override fun getDeviceById(deviceId: String): Device? {
        waitForLoad()
        return cachedDevices.getDevice(deviceId)
    }

    /**
     * Synchronized so that concurrent coroutines from scanDeviceApp cannot both create and bind a
     * scanner for the same package; the ConcurrentHashMap alone does not make the check-then-put
     * atomic.
     */
    @Synchronized
    fun getOrCreateScanner(packageName: String): DeviceScanner {
        var scanner = scanners[packageName]
        if (scanner == null) {
            Logger2.logger.infoWithTag(
                TAG,
                "current scanner not exist, create one about $packageName"
            )
            scanner = DeviceAppScannerImpl(packageName)
            // Bound to the shared observers before it is stored in the map, so no caller gets an
            // unbound scanner.
            scanner.bind(scannerDeviceObserver, scannerResultObserver)
            scanners[packageName] = scanner
        }
        return scanner
    }

    /**
     * Listeners go straight to the cache, next to deviceObserver and the keep-alive manager.
     */
    override fun addListener(observer: DeviceListener) {
        cachedDevices.addListener(observer)
    }

    override fun getDevices(): List<Device> {
        waitForLoad()
        return cachedDevices.getDevices()
    }

    /**
     * 检查数据库中是否存在该包名下的非智能家居、非协同设备。
     */
    fun resetDisconnectIfNeeded(currentPackage: String): Boolean {
        Logger2.logger.debugWithTag(
            TAG,
            "current package : $currentPackage, should reset disconnect if need"
        )

        // Same empty-package guard as in removeStaleDevicesForPackage.
        if (currentPackage.isEmpty()) {
            Logger2.logger.infoWithTag(
                TAG,
                "current package name is null or empty"
            )
            return false
        }

        // Reads the database, not the cache, and keeps only this package's devices that are
        // neither smart-home nor synergy devices.
        val currentDevices = devicesDbUsecase
            .getDevices()
            .filter { it.deviceAppPackage == currentPackage }
            .filter { !it.isSupportSmartHomeDevice }
            .filter { !it.isSynergyDevice }

        if (currentDevices.isEmpty()) {
            Logger2.logger.infoWithTag(
                TAG,
                "current devices with this package $currentPackage not find."
            )
            return false
        }

        // true means at least one such device exists; nothing is changed here.
        return true
    }

    override fun release() {
        Logger2.logger.infoWithTag(TAG, "release.")
        // The order is: stop the scan policies, detach the config observer and the two cache
        // listeners that create added, stop the per-package scanners, then reset the load state
        // so the next create starts unloaded.
        scanPolicies.forEach {
            it.stop()
        }
        configUsecase.unregisterObserver(configObserver)
        cachedDevices.removeListener(keepAliveManager)
        cachedDevices.removeListener(deviceObserver)
        // Per-package scanners are stopped and the map is emptied, so the next scan request
        // creates and binds a fresh scanner.
        scanners.forEach {
            it.value.stop()
        }
        scanners.clear()
        // After this, callers of waitForLoad block again until the next create finishes loading.
        resetLoadLatch()
    }

    /**
     * Sets the flag before counting down, so threads freed by the latch and later callers both see
     * loaded; the policies resume only once the cache is filled.
     */
    private fun notifyLoaded() {
        Logger2.logger.infoWithTag(TAG, "notifyLoaded")
        loaded.set(true)
        loadedLatch.countDown()

        scanPolicies.forEach {
            it.resume()
        }
    }

    /**
     * getDevices waits for the load. The icon is removed only when no cached device still uses
     * this deviceIconId, so the removed device must already be gone from the cache for the list to
     * be empty.
     */
    fun removeIconIfUnused(device: Device) {
        val modelID = device.deviceIconId
        val list = getDevices().filter { it.deviceIconId == modelID }
        if (list.isEmpty()) {
            deviceIconConverter.onIconRemove(modelID)
        }
    }

    override fun removeListener(observer: DeviceListener) {
        cachedDevices.removeListener(observer)
    }

    /**
     * 删除由某个加设应用配置添加的所有设备
     * @param packageName
     */
    fun removePackageDevices(packageName: String) {
        // Runs asynchronously, so callers return before any device is removed. Only packages found
        // in appConfig's device app list have their devices removed.
        Logger2.logger.debugWithTag(
            TAG,
            "removePackageDevices packageName = $packageName"
        )
        //启动协程域
        scope.launch {
            //1 获取到某个加设应用的所有配置
            val config = appConfig.getDeviceAppList().find { it.packageName == packageName }
            //判断该应用有加设配置
            if (config != null) {
                //2 获取到该包名的所有设备
                val devices = cachedDevices.getDevices()
                    .filter { it.deviceAppPackage == packageName }
                //删除前记录耳机和所有设备的地址
                val headSets =
                    getDevices().filter { it.deviceType == DeviceType.HEADSET }.map { it.macAddress }
                // Both address lists are taken before the loop, so the removals inside it do not
                // change which devices count as headsets.
                val devicesAll = getDevices().map { it.macAddress }
                //3 循环删除
                for (sw in devices) {
                    //4 从设备缓存删除
                    cachedDevices.removeDevice(sw.myDeviceId)
                    //5 从数据库删除
                    devicesDbUsecase.removeDevice(sw.myDeviceId)
                    //6 删除的是由指定应用添加的耳机时，重新扫描蓝牙设备
                    val rescanState =
                        packageName == "com.oplus.melody" || packageName == "com.realme.linkcn"
                    // Example: removing a headset that one of the two listed packages added clears
                    // the metadata cache and asks the first Bluetooth policy scanner to rescan and
                    // remove that id. Any other device type or package is only deleted.
                    if (headSets.contains(sw.macAddress) && devicesAll.contains(sw.macAddress) && rescanState) {
                        OplusBluetoothAdapterWrapper.metadataCache.clear()
                        ScanPolicyFactory.scanners.filterIsInstance<BlueToothScannerImpl>()
                            .firstOrNull()?.reScanAndRemove(sw.myDeviceId)
                        Logger2.logger.infoWithTag(
                            TAG,
                            "removePackageDevices reScan"
                        )
                    }
                }
            }
        }
    }

    /**
     * Clears the flag first, then swaps in a fresh latch; a thread already waiting on the old
     * latch keeps waiting until its timeout.
     */
    private fun resetLoadLatch() {
        loaded.set(false)
        loadedLatch = CountDownLatch(1)
    }

    companion object {
        private const val TAG = "DevicesManager"
    }
}
