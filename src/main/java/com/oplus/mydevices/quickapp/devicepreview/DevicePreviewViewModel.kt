/*
 * Holds the device-picker state for a desktop or lock-screen card: which visible devices are on
 * the card and which are not, the card's CardData and device limit, and whether confirm is
 * enabled. initWidgetCode must run first, because widgetCode and cardTypeLiveData feed
 * resolveCardDevices, the bind calls and the limit checks. loadCards sets _loadTrigger, which
 * switchMap turns into a new repository stream exposed as devices, and updateDeviceInfo splits
 * devices.value into selectedDevices and unselectedDevices. selectDevice and removeDevice then
 * move single devices between the two lists, and the bind and temp-card methods pass the chosen
 * ids to cardsAction.
 */
package com.oplus.mydevices.quickapp.devicepreview

import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.core.CardData
import app.core.CardProcessSpImpl
import app.core.Device
import app.core.DeviceVisibilityManager
import app.core.CardStateChecker
import app.core.Logger2
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.FlavorUtils
import com.oplus.mydevices.domain.entities.cards.DataResult
import com.oplus.mydevices.domain.entities.cards.DataResultKt
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.quickapp.action.QuickAppCardAction
import com.oplus.mydevices.quickapp.utils.CardServiceType
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 桌面卡片设备选择页的 ViewModel。
 * 负责维护已绑定/未绑定设备列表、当前卡片类型与操作按钮状态等数据。
 *
 * @param devicesRepositoryUseCase 设备仓库用例，用于获取和刷新所有设备数据
 * @param cardsAction 卡片操作接口，用于绑定设备与创建临时卡片
 * @param settingsUsecase 设备隐藏管理器，用于过滤不可见设备
 */
class DevicePreviewViewModel(
    private val devicesRepositoryUseCase: DevicesRepositoryUsecase,
    private val cardsAction: QuickAppCardAction,
    private val settingsUsecase: DeviceVisibilityManager,
) : ViewModel() {
    companion object {
        private const val TAG = "DevicePreviewViewModel"
    }
    /**
     * 已添加到卡片的设备列表。
     */
    val selectedDevices = MutableLiveData<List<Device>?>()
    /**
     * 未添加到卡片的设备列表。
     */
    val unselectedDevices = MutableLiveData<List<Device>?>()
    /**
     * 当前卡片的详细类型与操作能力。
     */
    var cardTypeLiveData = MutableLiveData<CardData>()
        private set
    /**
     * 当前围绕要配置的 widgetCode，相关插入卡片操作均依赖它。
     */
    var widgetCode = ""
        private set
    /**
     * 是否为锁屏设备卡片，默认为false
     */
    var isLockCard = false
        private set
    /**
     * 卡片可选择的最大设备数量，由 cardsAction.getCardInfo 提供的 CardData 决定。
     */
    var maxSelectCount: Int = 0
        private set
    /**
     * 确认按钮是否可用。
     */
    var confirmEnabled = MutableLiveData(false)
        private set
    /**
     * 选中设备的位置
     */
    var selectedPosition = -1
    /**
     * Built once from the application context and handed to CardStateChecker in
     * isFeatureAvailable.
     */
    private val appContextHelper = CardProcessSpImpl(BaseApplication.context)
    /**
     * 初始化了widgetCode之后可以调用，以重建widgetCode对应的临时卡片映射关系
     */
    fun rebuildTempCardMapping(widgetCode: String) {
        // A blank code is not sent to getCardInfo, and no mapping is created for it.
        if (widgetCode.isBlank()) {
            Logger2.w(TAG, "rebuildTempCardMapping skipped: widgetCode is blank")
            return
        }
        val cardData = cardsAction.getCardInfo(widgetCode)
        val host = cardData.host.host
        // The temporary key joins the card type, the card's host and CardHost.OTHER.host with "&".
        // For example, type 3 and host h give "3&h&" followed by the OTHER host.
        val tempWidgetCode = cardData.type.toString() + "&" + host + "&" + CardHost.OTHER.host
        cardsAction.createTmpCardMapping(tempWidgetCode, widgetCode)
        Logger2.i(TAG, "rebuildTempCardMapping: tempWidgetCode=$tempWidgetCode, realWidgetCode=$widgetCode")
    }

    fun initWidgetCode(widgetCode: String) {
        Logger2.d(TAG, "initWidgetCode: $widgetCode")
        this.widgetCode = widgetCode
        // 重置 LiveData 状态
        selectedDevices.value = null
        unselectedDevices.value = null
        confirmEnabled.value = false

        val cardInfo = cardsAction.getCardInfo(widgetCode)
        isLockCard = cardInfo.serviceType == CardServiceType.DeviceLockCard
        cardTypeLiveData.value = cardInfo
        // Until this runs, maxSelectCount is 0, so the count check in selectDevice fails for any
        // non-empty selection.
        maxSelectCount = cardInfo.maxDeviceCount
        Logger2.i(TAG, "initWidgetCode: cardTypeLiveData: ${cardTypeLiveData.value}")
    }
    /**
     * 设备页面的绑定与解绑。
     */
    fun selectDevice(device: Device, isAdd: Boolean) {
        Logger2.d(TAG, "selectedDevice: deviceId=${device.myDeviceId}, isAdd: $isAdd")
        // With isAdd false, the whole selection is replaced by this one device and confirm is
        // enabled. unselectedDevices is left as it was.
        if (!isAdd) {
            selectedDevices.value = mutableListOf(device)
            confirmEnabled.value = true
            return
        }

        var added = false
        val selectList =
            mutableListOf<Device>().apply {
                val currentList = selectedDevices.value ?: mutableListOf()
                addAll(currentList)
                // A device already in the selection is not added again, and added stays false.
                if (device !in currentList) added = add(device)
            }
        val unselectList =
            mutableListOf<Device>().apply {
                addAll(unselectedDevices.value ?: mutableListOf())
                val remove = remove(device)
                // The lists are published only when the device was in the unselected list and was
                // newly added, so both LiveData change together or not at all. With maxSelectCount
                // 3, a fourth device gives 4 <= 3, which is false: the device still shows as
                // selected but confirm is disabled.
                if (remove && added) {
                    selectedDevices.value = selectList
                    unselectedDevices.value = this

                    val selectedCount = selectList.size
                    confirmEnabled.value =
                        selectedCount <= maxSelectCount
                }
            }
        Logger2.d(TAG, "selectedDevice completed, selected: $selectList, unselected: $unselectList")
    }
    /**
     * 从已添加到卡片的设备列表中移除
     */
    fun removeDevice(device: Device) {
        Logger2.d(TAG, "removeDevice: deviceId=${device.myDeviceId}")
        // This mirrors selectDevice. It works on copies and publishes nothing unless the device
        // actually moved.
        var removed = false
        val removeList =
            mutableListOf<Device>().apply {
                addAll(selectedDevices.value ?: mutableListOf())
                removed = remove(device)
            }
        val addList =
            mutableListOf<Device>().apply {
                addAll(unselectedDevices.value ?: mutableListOf())
                // 如果未添加到卡片的设备列表不包含该设备，则添加该设备
                // 避免添加重复数据
                if (!contains(device)) {
                    add(0, device)
                    // The move is published only if the device was in the selection and was not
                    // already unselected. Putting it at index 0 lists it first. With max 3 and 4
                    // selected, removing one gives 3 <= 3 and enables confirm. An empty selection
                    // also gives true.
                    if (removed) {
                        selectedDevices.value = removeList
                        unselectedDevices.value = this
                        confirmEnabled.value = removeList.size <= maxSelectCount
                    }
                }
            }
        Logger2.d(TAG, "removeDevice completed, selected: $removeList, unselected: $addList")
    }
    /**
     * 切换绑定设备
     */
    fun bindSingleCard() {
        Logger2.d(TAG, "bindSingleCard, widgetCode=$widgetCode")
        // A null selection does nothing. Only the first selected device is bound, even if several
        // are selected.
        selectedDevices.value?.let { selectedDevicesNow ->
            if (selectedDevicesNow.isNotEmpty()) {
                val deviceId = selectedDevicesNow.first().myDeviceId
                // 绑定设备
                cardsAction.bindSingleDevice(deviceId, widgetCode)
            } else {
                Logger2.d(TAG, "bindSingleCard, selectedDevices is empty")
            }
        }
    }
    /**
     * 切换绑定设备
     */
    fun bindPackCard() {
        Logger2.d(TAG, "bindPackCard, widgetCode=$widgetCode")
        // A null selection becomes an empty id list, which is still passed to bindCardDevices.
        val deviceIds = selectedDevices.value?.map { it.myDeviceId } ?: emptyList()
        cardsAction.bindCardDevices(deviceIds, widgetCode)
    }
    fun loadCards(isRefresh: Boolean) {
        Logger2.d(TAG, "loadCards")
        // _loadTrigger is declared at 201, before devices, so it exists when the switchMap at 221
        // is built. Each assignment makes switchMap drop the old stream and build a new one while
        // devices is observed.
        _loadTrigger.value = isRefresh
    }
    private val _loadTrigger = MutableLiveData<Boolean>()

    fun removeTempCard(tempWidgetCode: String) {
        Logger2.d(TAG, "removeTempCard, tempInstanceId=$tempWidgetCode")
        // 清理卡片操作
        cardsAction.removeTmpCard(tempWidgetCode)
    }
    fun createTempCard(tempWidgetCode: String) {
        Logger2.d(TAG, "createTempCard")
        // These are the ids of the current selection in list order, or an empty list when nothing
        // is selected.
        val deviceIds = selectedDevices.value?.map { it.myDeviceId } ?: emptyList()
        Logger2.d(
            TAG,
            "createTempCard, tempWidgetCode=$tempWidgetCode, deviceIds=$deviceIds",
        )
        cardsAction.createTmpCard(tempWidgetCode, deviceIds)
    }
    fun createTempCardWithRealCard(tempWidgetCode: String, realWidgetCode: String) {
        Logger2.d(TAG, "createTempCardWithRealCard, tempWidgetCode=$tempWidgetCode, realWidgetCode=$realWidgetCode")
        // This creates the same mapping as rebuildTempCardMapping, but with a key the caller
        // supplies instead of one derived from CardData.
        cardsAction.createTmpCardMapping(tempWidgetCode, realWidgetCode)
    }
    /**
     * The stream keeps only DataResult successes and casts them to the device list. conflate drops
     * values the collector cannot keep up with, and debounce(100) emits only after 100 ms without
     * a new list. distinctUntilChanged then suppresses an equal list before it reaches LiveData.
     */
    val devices: LiveData<List<Device>?> = _loadTrigger.switchMap { shouldRefresh ->
        if (shouldRefresh) {
            // The refresh runs in viewModelScope and is not awaited. The observed stream starts at
            // once and receives refreshed data whenever the repository emits it.
            viewModelScope.launch {
                devicesRepositoryUseCase.refreshAllDevices()
            }
        }
        // 只保留成功结果中的设备列表，防抖后转为 LiveData
        ((devicesRepositoryUseCase.observeDevices()
                    .filter { DataResultKt.getSucceeded(it) }
                    .map { (it as DataResult.Success<List<Device>>).data }).conflate().debounce(100)).distinctUntilChanged().asLiveData()
    }
    /**
     * 通过 CardData 中的卡片类型，确定要返回的是哪些设备。
     */
    private fun resolveCardDevices(fallbackDevices: List<Device>): List<Device> {
        // A single card with no bound device yields null, which the trailing elvis turns into an
        // empty list. A lock card instead falls back to the first visible device. Any other or
        // missing service type yields an empty list.
        return when (cardTypeLiveData.value?.serviceType) {
            CardServiceType.DevicePackCard -> cardsAction.getBindDeviceList(widgetCode)
            CardServiceType.DeviceSingleCard -> {
                cardsAction.getFirstBindDevice(widgetCode)?.let { listOf(it) }
            }

            CardServiceType.DeviceLockCard -> {
                cardsAction.getFirstBindDevice(widgetCode)?.let {
                    listOf(it)
                } ?: fallbackDevices.firstOrNull()?.let { listOf(it) } ?: emptyList()
            }

            else -> emptyList()
        } ?: emptyList()
    }
    /**
     * 获取所有不隐藏的设备
     */
    fun getAllVisibleDevices(): List<Device> {
        Logger2.d(TAG, "getAllVisibleDevices")
        // Before the first emission, devices.value is null and the result is empty.
        return devices.value?.filter { !settingsUsecase.isHidden(it.myDeviceId) }
            ?: emptyList()
    }
    fun updateDeviceInfo() {
        val allVisibleDevices = getAllVisibleDevices()
        val hidenIds = settingsUsecase.hideIds
        val cardDevice = resolveCardDevices(allVisibleDevices)
        val deviceMap = allVisibleDevices.associateBy { it.myDeviceId }
        Logger2.d(
            TAG,
            "updateDeviceInfo " + cardDevice.joinToString {
                "deviceId: ${it.myDeviceId} deviceName: ${it.deviceName}"
            },
        )

        // Devices are ordered by their position in hideIds. Ids not in it get Int.MAX_VALUE and go
        // last, keeping their original order because sortedWith is stable. For example, hideIds
        // [b, a] and devices a, c, b give b, a, c.
        fun getHideIndex(deviceId: String): Int {
            val index = hidenIds.indexOf(deviceId)
            return if (index == -1) Int.MAX_VALUE else index
        }
        val sortByHideIds =
            Comparator<Device> { device, other ->
                compareValues(getHideIndex(device.myDeviceId), getHideIndex(other.myDeviceId))
            }

        val selectDevices =
            if (cardDevice.isNotEmpty()) {
                // Each bound device is swapped for the visible instance with the same id. A bound
                // device that is not visible is kept as returned by cardsAction.
                cardDevice.map { deviceMap[it.myDeviceId] ?: it }
            } else {
                // If the card has no bound devices, the current selection is kept but narrowed to
                // devices that are still visible.
                val selectedIds = selectedDevices.value?.map { it.myDeviceId }?.toSet() ?: emptySet()
                // 提取选中设备的id并按照hideIds排序
                allVisibleDevices.filter { selectedIds.contains(it.myDeviceId) }
                    .sortedWith(sortByHideIds)
            }
        val selectIds = selectDevices.map { it.myDeviceId }.toSet()
        val unselectDevices =
            allVisibleDevices.filter { !selectIds.contains(it.myDeviceId) }
                .sortedWith(sortByHideIds)

        selectedDevices.value = selectDevices
        unselectedDevices.value = unselectDevices
        // Confirm is enabled for any non-pack card that has a selection. For a pack card, or an
        // empty selection, confirm is left unchanged here.
        if (selectDevices.isNotEmpty()) {
            val cardDataNow = cardTypeLiveData.value
            if (cardDataNow?.serviceType != CardServiceType.DevicePackCard) {
                if (confirmEnabled.value != true) {
                    confirmEnabled.value = true // 只在未启用时修改
                }
            }
        }
    }
    fun isFeatureAvailable(): Boolean {
        val appContextHelper = appContextHelper
        // 非 GDPR 且非外销版本时直接可用
        return if (!FlavorUtils.isGdpr() && !FlavorUtils.isExport()) {
            true
        } else {
            // In GDPR or export flavors, the result is whatever isStateSuppressed returns for the
            // helper built from the application context.
            CardStateChecker.isStateSuppressed(appContextHelper)
        }
    }
}
