/*
 * Reads device records from the content providers of device apps and turns each JSON record into a
 * DeviceInfo with product, TSL, extra-map and icon data. At construction the app configs (filtered
 * by packageName) are loaded and turned into provider URIs. scan() queries every URI and passes
 * the results to the ScannerResultCallback that bind() stored, so results are dropped while no
 * callback is bound. bind() also registers one DeviceObserver per config package, which re-queries
 * the provider on add and update and forwards removals. All work runs on executeScope, a
 * single-thread executor by default, and per-key generation counters let queued work that has been
 * superseded skip itself.
 */
package com.heytap.mydevices.core.device

import android.net.Uri
import app.core.AddressMasker
import app.core.AgentManager
import app.core.ConfigRepository
import app.core.DeviceAppQuery
import app.core.DeviceCallback
import app.core.DeviceObserver
import app.core.DeviceIconConverterApi
import app.core.DeviceScanner
import app.core.ExtraMapResolver
import app.core.Logger2
import app.core.ProductConverter
import app.core.ScannerResultCallback
import app.core.TslListResolver
import app.core.UriFactory
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.core.utils.safeLogString as describeDevice
import com.heytap.mydevices.core.utils.safeLogString as describeIds
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.config.DeviceAppConfig
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.DeviceInfoKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Implements [DeviceScanner].
 *
 * It queries the data providers of device apps and builds [DeviceInfo]
 * model objects. It registers listeners at [observerRegistry]
 * to receive changes from the device apps.
 */
class DeviceAppScannerImpl(
    val packageName: String,
    private val executeScope: CoroutineScope = CoroutineScope(
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    )
) : DeviceScanner, KoinComponent {

    companion object {
        private const val TAG = "DeviceAppScannerImpl"
        /**
         * Milliseconds to wait before the single retry of a provider query that came back empty.
         */
        private const val DELAY_QUERY_TIME = 200L
    }

    /**
     * Koin resolves these lazily on first access, not during construction.
     */
    private val observerRegistry: AgentManager by inject()
    private val configSource: ConfigRepository by inject()
    private val iconLoader: DeviceIconConverterApi by inject()
    /**
     * Lazy, so the application context is read only when the first query runs.
     */
    private val providerQuery by lazy { DeviceAppQuery(BaseApplication.context) }

    /**
     * Copy-on-write because the executor thread reads it while bind and initConfig run on the
     * caller's thread. addAllAbsent keeps repeat initConfig calls from adding duplicates.
     */
    private val configs = CopyOnWriteArrayList<DeviceAppConfig>()

    // 调停 queue, 因为存在多个并发代码段, 所以需要针对每个deviceId进行区分
    private val generations = ConcurrentHashMap<String, AtomicInteger>()
    /**
     * Device ids and "TAG:uri" strings share this map as keys. The prefix keeps provider counters
     * apart from device counters. The first use of a key starts its counter at 0.
     */
    private fun getOrCreateGeneration(deviceId: String): AtomicInteger {
        Logger2.logger.infoWithTag(TAG, "getOrCreateGeneration")
        return generations.getOrPut(deviceId) { AtomicInteger(0) }
    }

    private val uris = CopyOnWriteArrayList<Uri>()

    /**
     * This must stay below the configs and uris initializers, because initConfig fills both lists
     * and they would not yet exist.
     */
    init {
        initConfig()
    }


    private var callback: ScannerResultCallback? = null

    /**
     * A blank packageName takes every config. Otherwise only configs whose packageName matches are
     * kept. URIs are rebuilt from the full configs list, and only new ones are added.
     */
    fun initConfig() {
        val filteredConfigs = if (packageName.isNotBlank()) {
            configSource.getAllAppConfigs().filter { it.packageName == packageName }
        } else {
            configSource.getAllAppConfigs()
        }
        configs.addAllAbsent(filteredConfigs)
        val tempUris = configs.map { config ->
            UriFactory.buildUri(config.authority, config.path)
        }
        uris.addAllAbsent(tempUris)
        Logger2.logger.debugWithTag(TAG, "initConfig:" +
            "pkg=[$packageName] configList size=${configs.size} uriList size=${uris.size}")
    }

    /**
     * Retries once after DELAY_QUERY_TIME if the provider returns nothing. Null, blank or
     * unparseable strings are dropped. For example, ["", "{valid}"] yields one DeviceInfo.
     */
    private suspend fun queryDevices(uri: Uri): List<DeviceInfo> {
        var result = queryUri(uri.toString())
        if (result.isEmpty()) {
            Logger2.logger.infoWithTag(TAG, "query empty! try to query again!")
            delay(DELAY_QUERY_TIME)
            result = queryUri(uri.toString())
            if (result.isEmpty()) {
                Logger2.logger.warnWithTag(TAG, "query empty again!")
                return emptyList()
            }
        }
        val devices = result.mapNotNull { deviceJsonString ->
            val deviceModel: DeviceModel? =
                if (deviceJsonString.isNullOrBlank()) {
                    null
                } else {
                    try {
                        // A new Gson is built for each string. LONG_OR_DOUBLE makes untyped JSON
                        // numbers come back as Long when they are integral and as Double
                        // otherwise.
                        val retDeviceModel: DeviceModel? = GsonBuilder()
                            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                            .create()
                            .fromJson(deviceJsonString, DeviceModelTypeToken().type)
                        retDeviceModel
                    } catch (e: Exception) {
                        Logger2.logger.errorThrowable(e)
                        null
                    }
                }
            // Only the masked name is logged, never the raw JSON.
            Logger2.logger.debugWithTag(
                TAG,
                "queryDevices: ${deviceModel?.name?.let { AddressMasker.maskName(deviceJsonString, it) }}"
            )
            deviceModel?.let { convertToDeviceInfo(it, uri) }
        }
        Logger2.logger.infoWithTag(TAG, "device input: ${devices.describeIds()}")

        return devices
    }

    /**
     * If the URI list is empty, the configs are reloaded first. Each URI then gets its own launch,
     * so one failing provider does not stop the others.
     */
    private fun queryProviders() {
        if (uris.isEmpty()) {
            Logger2.logger.warnWithTag(TAG, "pkg=[$packageName] uriList is empty")
            initConfig()
        }
        Logger2.logger.infoWithTag(TAG, "queryProviders:pkg=[$packageName] uriList=${uris.size}")
        uris.forEach { uri ->
            if (uri == null) {
                Logger2.logger.debugWithTag(TAG, "uri null, continue")
                return@forEach
            }
            val generationKey = "$TAG:$uri"
            val generation = getOrCreateGeneration(generationKey)
            // 1. 自增并获取当前操作的号码牌
            val currentGeneration = generation.incrementAndGet()
            // Each provider uri has its own counter, not keyed by device id. A launch
            // that starts after a newer increment on that key finds its number stale and is
            // dropped.
            executeScope.launch {
                // 2. 进行二次拦截——如果自己长时间排队后，
                // 才执行，则发现已有其他更新的操作在执行,则放弃执行
                if (currentGeneration != getOrCreateGeneration(generationKey).get()) {
                    Logger2.logger.warnWithTag(TAG, "discarded because run another query")
                    return@launch
                }
                // Example: two scans before the queued launch starts push the counter to 1 and
                // then 2. The launch holding 1 quits, and only the one holding 2 queries. The
                // check runs only at the start, so a query already running is not stopped.
                try {
                    val devices = queryDevices(uri)
                    val result = callback?.onResult(packageName, devices)
                    Logger2.logger.infoWithTag(TAG, "check the callback . $result")
                } catch (e: Exception) {
                    // An exception thrown by the query or by onResult itself goes to onError with
                    // the scanner's package name.
                    callback?.onError(packageName, e)
                }
            }
        }
    }

    /**
     * Queries all device JSONs from a device app, given the URI of its data provider (ContentProvider).
     */
    private fun queryUri(uri: String): List<String?> {
        // Entries may be null. queryDevices filters them out.
        return providerQuery.queryAllDevices(uri)
    }

    /**
     * Unregisters the [DeviceObserver] previously registered for [pkg].
     */
    private fun unregisterPackage(pkg: String) {
        observerRegistry.removeDeviceObserver(pkg)
    }

    override fun bind(
        observer: DeviceCallback,
        result: ScannerResultCallback
    ) {
        // Replaces any earlier callback, so later scan results go only to this one.
        this.callback = result
        val packageList = configs.map { it.packageName }
        Logger2.logger.infoWithTag(TAG, "registerObserver, config has: $packageList")
        // 每一个需要注册的 config 进行操作
        configs.forEach { config ->
            unregisterPackage(config.packageName)
            observerRegistry.setDeviceObserver(config.packageName, object : DeviceObserver {

                // Adds have no generation guard. Each one re-queries the whole provider and keeps
                // the record whose myDeviceId matches.
                override fun onDeviceAdded(deviceId: String) {
                    Logger2.logger.debugWithTag(TAG, "onDeviceAdd, deviceId = $deviceId")
                    executeScope.launch {
                        val device = getDeviceById(config, deviceId)
                        if (device != null) {
                            observer.onDeviceAdded(device)
                        }
                        // A device found with an empty name is counted by its type. A device that
                        // is not found is not counted.
                        if (device?.name?.isEmpty() == true) {
                            DeviceMainPageEvent.deviceNoNameCount(device.deviceType.toString())
                        }
                    }
                }

                override fun onDeviceUpdated(deviceId: String) {
                    // 1. 自增并获取当前操作的号码牌
                    val currentGeneration = getOrCreateGeneration(deviceId).incrementAndGet()
                    executeScope.launch {
                        // 2. 进行二次拦截——如果自己长时间排队后，
                        // 才执行，则发现已有其他更新的操作在执行,则放弃执行
                        if (currentGeneration != getOrCreateGeneration(deviceId).get()) {
                            Logger2.logger.warnWithTag(
                                TAG,
                                "discards current running when has pool" +
                                    " queue running."
                            )
                            return@launch
                        }
                        val device = getDeviceById(config, deviceId)
                        Logger2.logger.debugWithTag(TAG, "onDeviceUpdated, device = $device")
                        if (device != null) {
                            observer.onDeviceUpdated(device)
                        }
                        if (device?.name?.isEmpty() == true) {
                            DeviceMainPageEvent.deviceNoNameCount(device.deviceType.toString())
                        }
                    }
                }

                // Removal queries nothing. It removes the id from the headset cache and forwards
                // the event, with a null pkg passed on as "".
                override fun onDeviceRemoved(
                    deviceId: String,
                    isAccountExit: Boolean,
                    pkg: String?
                ) {
                    executeScope.launch {
                        OplusBluetoothAdapterWrapper.metadataCache.remove(deviceId)
                        Logger2.logger.infoWithTag(
                            TAG,
                            "onDeviceRemoved, deviceId = $deviceId," +
                                "isAccountExit = $isAccountExit" +
                                " linkedDeviceMap = ${OplusBluetoothAdapterWrapper.metadataCache}"
                        )
                        observer.onDeviceRemoved(deviceId, isAccountExit, pkg ?: "")
                    }
                }
            })
        }
    }

    /**
     * Clearing the counters also drops queued launches. Example: a launch holding 3 later finds a
     * new counter at 0 and quits. Configs and URIs are kept, so scan still works afterwards.
     */
    override fun stop() {
        Logger2.logger.infoWithTag(TAG, "onCleared.")
        generations.clear()
        OplusBluetoothAdapterWrapper.metadataCache.clear()
        configs.forEach { unregisterPackage(it.packageName) }
    }

    override fun scan() {
        queryProviders()
    }

    override fun resume() {
        // 空实现方法
    }

    // 公共映射函数：将 DeviceModel 转换为 DeviceInfo
    private fun convertToDeviceInfo(deviceModel: DeviceModel, uri: Uri): DeviceInfo {
        // The config is matched by the URI's authority. If none matches, packageName and the
        // package passed to TslListResolver are null.
        val deviceInfo = DeviceInfoKt.toDeviceInfo(deviceModel)
        val config = findConfigByAuthority(uri.authority)
        deviceInfo.packageName = config?.packageName
        deviceInfo.productId = ProductConverter.INSTANCE.getProductId(deviceModel)
        deviceInfo.categoryCode = ProductConverter.INSTANCE.getDeviceTypeName(deviceModel)
        deviceInfo.tslList = TslListResolver.resolve(deviceModel, config?.packageName)
        deviceInfo.extraMap = ExtraMapResolver.resolve(deviceModel)
        deviceInfo.icon = iconLoader.getIconUri(deviceInfo)
        // 判断设备类型，耳机设备需要缓存
        if (deviceInfo.packageName.equals(
                "com.oplus.melody"
            ) || deviceInfo.packageName.equals(
                "com.realme.linkcn"
            ) || deviceInfo.packageName.equals("com.heytap.health") || deviceInfo.deviceType == DeviceType.BT_AIRPODS
        ) {
            OplusBluetoothAdapterWrapper.metadataCache[deviceInfo.id] = true
            Logger2.logger.infoWithTag(
                TAG,
                "converterToDeviceInfo device.id ${AddressMasker.maskId(deviceInfo.id)} "
            )
        }
        Logger2.logger.infoWithTag(
            TAG,
            "queryDevices: device=${deviceInfo.describeDevice()}, linkedDeviceMapSize=${OplusBluetoothAdapterWrapper.metadataCache.size}"
        )
        return deviceInfo
    }

    // 抽取共用的配置查找逻辑
    private fun findConfigByAuthority(authority: String?): DeviceAppConfig? {
        // If two configs share an authority, the first one in list order wins.
        return configs.find { it.authority == authority }
    }

    /**
     * Returns null if the URI cannot be built, if the query throws, or if no record has this
     * myDeviceId.
     */
    private suspend fun getDeviceById(config: DeviceAppConfig, deviceId: String): DeviceInfo? {
        val uri = UriFactory.buildUri(config.authority, config.path) ?: run {
            Logger2.logger.infoWithTag(TAG, "uri is null")
            return null
        }
        try {
            val devices = queryDevices(uri)
            return try {
                devices.find { it.myDeviceId == deviceId }
            } catch (e: Exception) {
                Logger2.logger.errorWithTag(TAG, "get device by id error!", e)
                null
            }
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(TAG, "get device by id error!", e)
            return null
        }
    }

    /**
     * A subclass, so that Gson receives the DeviceModel type through TypeToken.
     */
    private class DeviceModelTypeToken : TypeToken<DeviceModel>()
}
