/*
 * Keeps a visible, ordered list of device data for quick cards and publishes incremental update
 * events. create() registers for visibility and refresh callbacks, sets loadingState to true and
 * starts collecting devicesFlow. devicesFlow triggers a repository refresh and turns each
 * repository result into copied DeviceInfo objects, or an empty list on failure. Each list goes
 * through onDevicesChanged, which diffs it against cachedDevices, updates the data cache and calls
 * emitDeviceDataList; that method builds a QuickCardUpdateEvent on a single-thread dispatcher.
 * Refresh, language, network and visibility callbacks use the same emit path, and release()
 * unregisters the callbacks and tears down the scopes and the dispatcher.
 */
package com.oplus.mydevices.quickapp.manager.impl

import app.core.Device
import app.core.DeviceEventSource
import app.core.DeviceVisibilityManager
import app.core.Logger2
import app.core.QuickCardDeviceApi
import app.core.SettingsRepositoryApi
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.oplus.mydevices.domain.entities.cards.DataResult
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.cards.QuickCardUpdateEvent
import com.oplus.mydevices.domain.entities.cards.DataResultKt
import com.oplus.mydevices.domain.entities.config.RefreshParam
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.exception.DeviceStateException
import com.oplus.mydevices.quickapp.manager.DeviceDataCacheManager
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * 快速卡片设备管理器
 * 负责加载所有设备数据，并提供给卡片使用
 */
class QuickCardDeviceManager(
    private val devicesRepositoryUsecase: DevicesRepositoryUsecase,
    private val settingsUsecase: DeviceVisibilityManager,
    private val refreshMonitor: DeviceEventSource,
    private val deviceDataCacheManager: DeviceDataCacheManager
) : QuickCardDeviceApi, SettingsRepositoryApi.Listener, DeviceEventSource.Listener {

    companion object {
        private const val TAG = "QuickCardDeviceManager"
    }

    /**
     * replay = 1 means a card that subscribes late still receives the most recent event straight
     * away.
     */
    private val updateEvents = MutableSharedFlow<QuickCardUpdateEvent>(replay = 1)

    override val updateEventFlow: SharedFlow<QuickCardUpdateEvent>
        get() = updateEvents.asSharedFlow()

    // 未被隐藏的设备列表
    override val allDevices: List<Device>
        get() = getDevices().filter { !settingsUsecase.isHidden(it.myDeviceId) }

    /**
     * Single-thread executor, so the bodies of emitDeviceDataList run one at a time. release()
     * casts this to ExecutorCoroutineDispatcher to close it, so the declared instance must stay
     * executor-backed.
     */
    private val ioDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Public main-thread scope that the callbacks launch into; release() cancels it.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Hosts the stateIn sharing of devicesFlow; cancelling it in release stops the upstream
     * repository observation.
     */
    private val computeScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onOrderChanged() {
        Logger2.logger.debug(TAG, "onOrderChanged")
        // Emits the full sorted list with empty id lists, so cards rebuild their order from the
        // list itself.
        emitDeviceDataList(isOrderChanged = true)
    }

    override fun onShowStateChanged(ids: List<String>, isShow: Boolean) {
        Logger2.logger.debug(TAG, "onShowStateChanged: ids=$ids, isShow=$isShow")
        scope.launch {
            // An empty id list produces no event at all.
            if (ids.isEmpty()) return@launch

            if (isShow) {
                // Added ids are filtered against visible devices later; removed ids are passed
                // through unfiltered.
                emitDeviceDataList(addedIds = ids)
            } else {
                emitDeviceDataList(removedIds = ids)
            }
        }
    }

    suspend fun collectDevices() {
        Logger2.logger.debug(TAG, "collectDevices")
        coroutineScope {
            launch {
                // filterNotNull skips the initial null. devicesFlow is a StateFlow and never
                // completes, so this suspends until the scope is cancelled. While it runs it also
                // counts as the subscriber that keeps the sharing alive.
                devicesFlow.filterNotNull().collect { deviceList ->
                    onDevicesChanged(deviceList)
                }
            }
        }
    }

    /**
     * Last list handed to onDevicesChanged, hidden devices included; it is the baseline for the
     * next diff.
     */
    private var cachedDevices: List<Device> = emptyList()
    /**
     * Cleared on every successful load and set only when a failure carries error code 1.
     */
    private var networkErrorState = false

    /**
     * Sorts by each id's position in allDevices. For example, if visible ids are [b, a], then the
     * map is {b=0, a=1} and input [a, b] becomes [b, a]. An id absent from the map gets null, and
     * compareValues places nulls first; sortedWith is stable.
     */
    private fun sortByDeviceListOrder(list: List<QuickCardDeviceData>): List<QuickCardDeviceData> {
        val allDevicesIdList = allDevices.map { it.myDeviceId }
        val allDevicesIndexMap = allDevicesIdList.withIndex().associate {
            it.value to it.index
        }
        Logger2.logger.debug(
            TAG,
            "deviceDataSortByDeviceListOrder, deviceIdMap = $allDevicesIndexMap"
        )

        return list.sortedWith {
                o1, o2 ->
            val x = allDevicesIndexMap[o1.id]
            val y = allDevicesIndexMap[o2.id]
            compareValues(x, y)
        }
    }

    /**
     * 发射设备数据列表更新事件
     * 此方法为快速卡片特有实现，用于处理设备数据的增量更新和发射
     */
    fun emitDeviceDataList(
        addedIds: List<String> = emptyList(),
        removedIds: List<String> = emptyList(),
        updatedIds: List<String> = emptyList(),
        isOrderChanged: Boolean = false
    ) {
        // allDevices is read when the job runs, not when this is called, so the event reflects
        // state at run time.
        scope.launch(ioDispatcher) {
            val allDevicesIdList = allDevices.map { it.myDeviceId }

            // Only visible ids are requested from the cache, so hidden devices never appear in the
            // event's list.
            val allDevicesDeviceDataList = deviceDataCacheManager.getDeviceDataBatch(allDevicesIdList)
            val sortedDeviceDataList = sortByDeviceListOrder(allDevicesDeviceDataList)

            // Added and updated ids are kept only if still visible. Removed ids are not filtered,
            // since a removed device is no longer in the visible list.
            val filteredAddedIds = addedIds.filter { id ->
                allDevicesIdList.contains(id)
            }
            val filteredUpdatedIds = updatedIds.filter { id ->
                allDevicesIdList.contains(id)
            }

            // 创建更新事件
            val event = QuickCardUpdateEvent(
                sortedDeviceDataList,
                filteredAddedIds,
                removedIds,
                filteredUpdatedIds,
                isOrderChanged
            )

            // 发送事件
            updateEvents.emit(event)

            // 只记录关键统计信息
            Logger2.logger.debug(
                TAG,
                "emitDeviceDataList: added=${event.addedIds.size}, removed=${event.removedIds.size}, updated=${event.updatedIds.size}, orderChanged=$isOrderChanged"
            )
        }
    }


    private fun shouldEmitDeviceData(
        cachedDevicesIsEmpty: Boolean,
        list: List<Device>,
        removedDeviceIdList: List<String>,
        addedDeviceIdList: List<String>,
        hasDataUpdatedDeviceList: List<String>,
        shouldReOrderDevices: Boolean
    ): Boolean {
        // The first load (empty baseline) and an empty new list always emit; otherwise an event is
        // sent only if some id was removed, added or updated, or the order changed.
        return cachedDevicesIsEmpty
                || list.isEmpty()
                || removedDeviceIdList.isNotEmpty()
                || addedDeviceIdList.isNotEmpty()
                || hasDataUpdatedDeviceList.isNotEmpty()
                || shouldReOrderDevices
    }

    /**
     * Order-sensitive comparison of ids only. [a,b] vs [b,a] returns false at index 0, and [a,b]
     * vs [a,b,c] returns false on size. Lists that are equal element by element return at once.
     */
    fun isSameDeviceIdList(
        newList: List<Device>,
        oldList: List<Device>
    ): Boolean {
        // 如果两个列表相等，直接返回true
        if (newList == oldList) return true

        // 快速检查列表大小
        if (newList.size != oldList.size) return false

        // 逐个比较ID，使用索引遍历提高性能
        for (i in newList.indices) {
            if (newList[i].myDeviceId != oldList[i].myDeviceId) {
                return false
            }
        }

        return true
    }

    /**
     * 初始化并加载所有设备数据
     */
    override fun create() {
        Logger2.logger.debug(TAG, "create")
        // 监听设备可见状态变化
        settingsUsecase.addListener(this)

        refreshMonitor.init()
        refreshMonitor.addListener(this)

        // Setting true drives the isLoading branch in devicesFlow, which starts a repository
        // refresh.
        loadingState.value = true
        scope.launch {
            try {
                collectDevices()
            } catch (e: Exception) {
                Logger2.logger.errorTagged(TAG, "collect devices error!", e)
            }
        }
    }

    /**
     * Searches only non-hidden devices; findDeviceIncludingHidden below searches the full list.
     */
    override fun findDevice(deviceId: String): Device? {
        return allDevices.firstOrNull { it.myDeviceId == deviceId }
    }

    override fun findDeviceIncludingHidden(deviceId: String): Device? {
        return getDevices().firstOrNull { it.myDeviceId == deviceId }
    }

    override fun isNetworkErrorState(): Boolean {
        return networkErrorState
    }

    /**
     * 更新设备数据并发送事件
     */
    internal suspend fun updateDeviceDataAndEmit(toUpdateList: List<Device>) {
        // Only ids the cache manager reports back as changed lead to an event; an empty result
        // emits nothing.
        val updatedIds = deviceDataCacheManager.updateDeviceDataBatch(toUpdateList)
        // 发送事件
        if (updatedIds.isNotEmpty()) {
            emitDeviceDataList(updatedIds = updatedIds)
        }
    }

    fun removeDeviceDataFromCache(removedDeviceIds: List<String>) {
        // 从缓存中移除已删除的设备
        deviceDataCacheManager.removeDeviceDataEntries(removedDeviceIds)
    }

    override fun onRefresh(refreshParam: RefreshParam) {
        Logger2.logger.debug(TAG, "onRefresh")
        scope.launch {
            Logger2.logger.debug(
                TAG, "config onChanged, regenerate device data, " +
                    "cache size: ${deviceDataCacheManager.getCachedDeviceCount()}"
            )

            // getDevices yields an empty list until devicesFlow has a value, so a refresh before
            // the first load does nothing.
            val devices = getDevices()
            if (devices.isNotEmpty()) {
                updateDeviceDataAndEmit(devices)
            }
        }
    }

    override fun onLanguageChanged(refreshParam: RefreshParam) {
        Logger2.logger.debug(TAG, "onLanguageChanged")
        // 使用统一的刷新处理逻辑，避免重复代码
        onRefresh(refreshParam)
    }

    /**
     * Example: baseline [a,b], new list [b,c]. Then a is removed from the cache and c is written
     * in the batch as added. b is re-cached only if it no longer equals the old b, and it counts
     * as updated only if updateDeviceData returns true. The order differs, so an event is emitted
     * with isOrderChanged true.
     */
    internal suspend fun onDevicesChanged(list: List<Device>) {
        val deviceIdList = list.map { it.myDeviceId }
        val cachedDeviceIdList = cachedDevices.map { it.myDeviceId }
        val removedDeviceIdList = cachedDeviceIdList.subtract(deviceIdList.toSet()).toList()
        if (removedDeviceIdList.isNotEmpty()) {
            removeDeviceDataFromCache(removedDeviceIdList)
        }

        // 批量收集需要更新缓存的设备
        val toUpdateList = mutableListOf<Device>()
        val newlyAddedDeviceIdList = mutableListOf<String>()
        val hasDataUpdatedDeviceList = mutableListOf<String>()
        list.forEach { device ->
            val deviceId = device.myDeviceId
            // 如果旧设备列表中没有该设备，则添加到缓存
            if (deviceId !in cachedDeviceIdList) {
                newlyAddedDeviceIdList.add(deviceId)
                toUpdateList.add(device)
            } else if (cachedDevices.find { it.myDeviceId == deviceId } != device) {
                // 存在于旧设备列表中且设备有更新
                if (deviceDataCacheManager.updateDeviceData(device)) {
                    hasDataUpdatedDeviceList.add(deviceId)
                }
            }
        }
        // 批量写入新增设备的缓存
        if (toUpdateList.isNotEmpty()) {
            // The batch result is ignored because new devices are reported as added, not as
            // updated.
            deviceDataCacheManager.updateDeviceDataBatch(toUpdateList)
        }

        // 新列表中设备顺序是否变化
        val shouldReOrderDevices = !isSameDeviceIdList(list, cachedDevices)

        // 有变化时发送事件
        if (shouldEmitDeviceData(
                cachedDevices.isEmpty(),
                list,
                removedDeviceIdList,
                newlyAddedDeviceIdList,
                hasDataUpdatedDeviceList,
                shouldReOrderDevices
            )
        ) {
            // This only schedules the event; the event itself is built later on ioDispatcher from
            // the cache as it then stands.
            emitDeviceDataList(
                addedIds = newlyAddedDeviceIdList,
                removedIds = removedDeviceIdList,
                updatedIds = hasDataUpdatedDeviceList,
                isOrderChanged = shouldReOrderDevices
            )
        }

        // The baseline advances whether or not an event was emitted.
        cachedDevices = list
    }

    override fun onNetworkChanged(refreshParam: RefreshParam) {
        Logger2.logger.debug(TAG, "onNetworkChanged: ${refreshParam.isNetworkConnected}")
        scope.launch {
            // 网络环境改变后重新加载所有设备信息
            if (refreshParam.isNetworkConnected && networkErrorState) {
                Logger2.logger.debug(TAG, "load devices while isNetworkErrorState")
                devicesRepositoryUsecase.refreshAllDevices()
            }

            val smartHomeDevices = getDevices().filter {
                it.isSupportSmartHomeDevice
            }
            if (smartHomeDevices.isNotEmpty()) {
                Logger2.logger.debug(
                    TAG,
                    "Network changed, update smart home devices: ${smartHomeDevices.size}"
                )
                updateDeviceDataAndEmit(smartHomeDevices)
            }
        }
    }

    /**
     * 释放资源
     */
    override fun release() {
        Logger2.logger.debug(TAG, "release.")
        settingsUsecase.removeListener(this)
        // Cancelling this scope ends collectDevices and any pending callback jobs.
        scope.coroutineContext.cancel()

        refreshMonitor.release()
        refreshMonitor.removeListener(this)

        // Stops devicesFlow's upstream; closing the dispatcher then shuts down its thread.
        computeScope.cancel()
        (ioDispatcher as ExecutorCoroutineDispatcher).close()
    }

    override fun getDevices(): List<Device> {
        // The StateFlow starts at null before the first repository result, which this maps to an
        // empty list.
        return devicesFlow.value ?: emptyList()
    }

    /**
     * Setting this to true triggers a reload through devicesFlow; create() and setLoadingState
     * write it.
     */
    private val loadingState = MutableStateFlow(false)
    override fun setLoadingState(isLoading: Boolean) {
        loadingState.value = isLoading
    }

    /**
     * A flow that emits the list of all devices.
     * Devices are reloaded whenever the loading state is set; the initial value is null.
     */
    val devicesFlow: StateFlow<List<Device>?> = loadingState
        .transformLatest { isLoading ->
            if (isLoading) {
                // Start loading devices
                scope.launch {
                    // Launched in scope rather than awaited, so the refresh outlives the transform
                    // block. Writing false next re-triggers transformLatest, which cancels this
                    // block and restarts it with the observe-only path.
                    devicesRepositoryUsecase.refreshAllDevices()
                }
                // Reset loading state immediately after starting the refresh
                loadingState.value = false
            }
            // Forwards repository results until the next loadingState value replaces this block.
            // distinctUntilChanged drops consecutive equal lists.
            emitAll(
                devicesRepositoryUsecase.observeDevices().map { dataResult ->
                    if (DataResultKt.getSucceeded(dataResult)) {
                        networkErrorState = false
                        (dataResult as DataResult.Success<List<Device>>).data.map {
                            // Every successful device is cast to DeviceInfo, then serialized and
                            // parsed back into a new instance. LONG_OR_DOUBLE parses an integral
                            // number in an untyped field as Long, so 5 stays 5L rather than
                            // becoming 5.0.
                            val info = it as DeviceInfo
                            // 特殊处理，避免转换数值型的时候转成double类型
                            val gson = GsonBuilder()
                                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                                .create()
                            gson.fromJson(gson.toJson(info), DeviceInfo::class.java)
                        }
                    } else {
                        // Failure is reported as an empty list, which onDevicesChanged then treats
                        // as every cached device removed.
                        onDeviceLoadedFailed(dataResult)
                        emptyList()
                    }
                }.distinctUntilChanged()
            )
        }
        .stateIn(
            scope = computeScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null,
        )

    fun onDeviceLoadedFailed(dataResult: DataResult<List<Device>>) {
        // Only an Error whose exception is a DeviceStateException yields a code. Any other failure
        // gives a null code and clears networkErrorState. The event emitted afterwards carries no
        // id lists, so cards refresh from the full list.
        val deviceException = (dataResult as? DataResult.Error)?.exception as? DeviceStateException
        val errorCode = deviceException?.code
        val errorMsg = deviceException?.message
        Logger2.logger.debug(
            TAG,
            "onDeviceLoadedFailed: code=$errorCode, message=$errorMsg"
        )

        // 更新网络错误状态：仅以错误码判断
        networkErrorState = (errorCode == 1)

        // 触发设备数据更新事件，通知卡片更新属性变化
        emitDeviceDataList()
    }
}
