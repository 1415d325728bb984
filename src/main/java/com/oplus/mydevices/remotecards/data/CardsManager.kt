/*
 * Turns the device list into card data for a card rendering engine and publishes it as a sorted
 * list. Two concurrent maps hold the state: card models cached by product id and spec, and card
 * infos keyed by spec and device id, with local style (packer) cards stored without a device id.
 * Device lists from collectDevices go to onDevicesChanged, which diffs them against lastDeviceList
 * and then creates, regenerates or removes cards. emitCardInfoList runs on a single-thread
 * dispatcher and pushes a snapshot into a replay-1 shared flow. create must run first, since it
 * starts collection and unlocks cardInfoListState; the listener callbacks rewrite entries and
 * re-emit, and release cancels coroutineScope and closes the dispatcher.
 */
package com.oplus.mydevices.remotecards.data

import android.content.Context
import android.view.View
import app.core.AddressMasker
import app.core.CardDataConverter
import app.core.CardsDataSource
import app.core.CardsManagerApi
import app.core.LanguageUsecase
import app.core.Device
import app.core.DeviceChangeRecorder
import app.core.DeviceEventSource
import app.core.DeviceVisibilityManager
import app.core.LocalCardCompat
import app.core.LocalCardParser
import app.core.Logger2
import app.core.PackageAllowChecker
import app.core.SettingsRepositoryApi
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.cards.CardInfoId
import com.oplus.mydevices.domain.entities.cards.DataResult
import com.oplus.mydevices.domain.entities.config.RefreshParam
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.exception.DeviceStateException
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardModelId
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.uidata.UiState
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import com.oplus.smartenginehelper.dsl.DSLCoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Local cards management, which is responsible for parsing device state into cards compatible with
 * SmartEngine calling capability. It manages card lifecycle, device changes,
 * and provides Flow for card information updates.
 */
class CardsManager(
    private val devicesRepositoryUsecase: DevicesRepositoryUsecase,
    private var productUsecase: CardsDataSource,
    private var settingsUsecase: DeviceVisibilityManager,
    internal var languageUsecase: LanguageUsecase,
    private val refreshMonitor: DeviceEventSource,
    internal val supportAppConfigUsecase: PackageAllowChecker
) : CardsManagerApi, SettingsRepositoryApi.Listener, DeviceEventSource.Listener {

    /**
     * Set only by onDeviceLoadedFailed; onNetworkChanged reads it to decide whether to reload all
     * devices once the network is back.
     */
    var deviceStateError: Boolean = false
    /**
     * Filled by onSuccFunc after productUsecase.load; updateCardInfoAndEmit and
     * updateCardInfoOnDeviceChanged read it to skip loading a model that is already cached.
     */
    val cardModelMap = ConcurrentHashMap<CardModelId, CardModel>()
    /**
     * Keyed by CardInfoId(spec, deviceId); local style cards are stored under CardInfoId(spec)
     * with no device id, and hasCardInfo(spec) looks them up with an empty id.
     */
    var cardInfoMap = ConcurrentHashMap<CardInfoId, CardInfo>()
        private set
    /**
     * Only the latest list is replayed, so late subscribers and getCardInfoListCache see the last
     * snapshot instead of nothing.
     */
    private val cardInfoFlow = MutableSharedFlow<List<CardInfo>>(replay = 1)
    /**
     * All emissions launched by emitCardInfoList run on this one thread, so two snapshot builds
     * never run in parallel; release closes it.
     */
    private var dispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * SupervisorJob keeps one failed launch from cancelling the other jobs in the scope; release
     * cancels this scope only.
     */
    var coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private set
    /**
     * Kept apart from coroutineScope so the shared flows below are not cancelled by release.
     */
    private var flowScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Logs each list as it passes; with WhileSubscribed() the upstream is collected only while
     * someone subscribes to getCardInfoListFlow.
     */
    private val loggedCardInfoFlow = cardInfoFlow.onEach {
        Logger2.d(TAG, "cardDataLog#getCardInfoList value:$it")
    }.shareIn(flowScope, SharingStarted.WhileSubscribed(), replay = 1)
    /**
     * Baseline for diffing in onDevicesChanged, for the card order in sortByDeviceListOrder and
     * for getVisibleDevices; it is replaced only at the end of onDevicesChanged.
     */
    private var lastDeviceList: List<Device> = emptyList()

    // Device list trigger state; WhileSubscribed stops collecting 5 s after the last subscriber is gone.
    private val refreshingState = MutableStateFlow(false)
    /**
     * Stays null until create sets refreshingState to true and then mirrors cardInfoFlow; if the
     * state went back to false, flatMapLatest would switch to an empty flow and keep the last
     * value.
     */
    val cardInfoListState: StateFlow<List<CardInfo>?> = refreshingState
        .flatMapLatest { refreshing ->
            if (refreshing) {
                cardInfoFlow
            } else {
                emptyFlow()
            }
        }
        .stateIn(
            scope = flowScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    companion object {
        private const val TAG = "CardsManager"
    }

    /**
     * Registers the listeners and starts collecting the devices.
     */
    override fun create() {
        // Listeners are registered before device collection starts, so settings and refresh events
        // arriving during the first load are not lost.
        Logger2.d(TAG, "create")
        settingsUsecase.addListener(this)
        refreshMonitor.init()
        refreshMonitor.addListener(this)
        refreshingState.value = true
        // collectDevices suspends for as long as the device flow runs; any exception ends
        // collection and is only logged, and later device changes are then not seen.
        coroutineScope.launch {
            try {
                collectDevices()
            } catch (e: Exception) {
                Logger2.e(TAG, "collect cards error!")
            }
        }
    }

    /**
     * Non-null devices produce per-device cards; a null list asks for the local style card of the
     * spec instead.
     */
    override fun updateCardInfo(devices: List<Device>?, cardSpec: CardSpec) {
        Logger2.d(TAG, "updateCardInfo, devices = $devices")
        if (devices != null) {
            // Only devices without a card of this spec are built. For example, with devices A and
            // B where A already has a SMALL card, only B is passed on.
            val toUpdateList = devices.filter { !hasCardInfo(cardSpec, it.myDeviceId) }
            if (toUpdateList.isNotEmpty()) {
                coroutineScope.launch {
                    updateCardInfoAndEmit(toUpdateList, cardSpec)
                }
            }
        } else if (!hasCardInfo(cardSpec)) {
            coroutineScope.launch {
                updateLocalStyleCardInfo(cardSpec)
                emitCardInfoList()
            }
        }
    }

    override fun getCardInfoListFlow(): SharedFlow<List<CardInfo>> {
        return loggedCardInfoFlow
    }

    /**
     * Looks only at visible devices, so a hidden device returns null even though it is in
     * lastDeviceList.
     */
    override fun getDevice(deviceId: String): Device? {
        return getVisibleDevices().firstOrNull { it.myDeviceId == deviceId }
    }

    override fun getVisibleDevices(): List<Device> {
        // isHidden is asked on every call, so the result follows the current visibility settings
        // and not the state at the last device change.
        return lastDeviceList.filter { !settingsUsecase.isHidden(it.myDeviceId) }
    }

    /**
     * need to get new card info after network changed
     */
    override fun onNetworkChanged(refreshParam: RefreshParam) {
        Logger2.d(TAG, "onNetworkChanged: ${refreshParam.isNetworkConnected}")
        coroutineScope.launch {
            // 判断网络是否恢复，恢复则更新白名单
            if (refreshParam.isNetworkConnected) {
                Logger2.i(TAG, "update whitelist while networkConnected")
                productUsecase.updateWhiteList()
                // deviceStateError stays as it is here; only the next onDeviceLoadedFailed changes
                // it.
                if (deviceStateError) {
                    Logger2.d(TAG, "load devices while isNetwordErrorState")
                    devicesRepositoryUsecase.refreshAllDevices()
                }
            }
            // Smart-home cards are refreshed on every network change, connected or not.
            val smartHomes = getVisibleDevices().filter { it.isSupportSmartHomeDevice }
            if (smartHomes.isNotEmpty()) {
                Logger2.d(TAG, "onNetworkChanged. smartHomeDevices")
                // Packer cards are rebuilt from the visible devices before the per-device cards
                // are regenerated.
                regeneratePackerCardInfoIfNeed()
                // Only SMALL and MEDIUM are regenerated here, and updateCardInfoOnDeviceChanged
                // touches only cards that already exist in the map.
                smartHomes.forEach { device ->
                    listOf(CardSpec.SMALL, CardSpec.MEDIUM).forEach { spec -> updateCardInfoOnDeviceChanged(device, spec) }
                }
                emitCardInfoList()
            }
            // One ERROR card is enough; onRefresh then regenerates every card in the map, not only
            // the failed ones.
            val isError = cardInfoMap.values.any {
                it.state == UiState.ERROR
            }
            // network change only reload the error card when network is connected
            if (isError && refreshParam.isNetworkConnected) {
                onRefresh(refreshParam)
            }
        }
    }

    /**
     * regenerate ui data when language change
     */
    override fun onLanguageChanged(refreshParam: RefreshParam) {
        Logger2.d(TAG, "onLanguageChanged")
        // When the engine feature can be used, the language change triggers no refresh here.
        val isCountryC = SmartEngineCompat().canUseEngineFeature()
        if (isCountryC.not()) {
            onRefresh(refreshParam)
        }
    }

    override fun release() {
        Logger2.d(TAG, "release.")
        settingsUsecase.removeListener(this)
        // Cancels the job of the scope, so coroutines launched on coroutineScope afterwards do not
        // run; flowScope is left running.
        coroutineScope.coroutineContext.cancel()
        (dispatcher as? ExecutorCoroutineDispatcher)?.close()
        refreshMonitor.release()
        refreshMonitor.removeListener(this)
    }

    /**
     * Process device list change.
     */
    internal suspend fun onDevicesChanged(currentList: List<Device>) {
        // Called from collectDevices for each list; the three branches below are handled in order
        // and each one sets lastDeviceList last.
        Logger2.d(TAG, "updateCardInfo when device change list.size:${currentList.size} mLastDeviceList isEmpty:${lastDeviceList.isEmpty()}")
        DeviceChangeRecorder.record()
        // An empty list counts as every known device being removed: their cards and both packer
        // cards are dropped and the remaining map is emitted.
        if (currentList.isEmpty()) {
            removeCardInfoForDevices(getRemovedDeviceIds(currentList))
            removePackerCardInfos()
            emitCardInfoList()
            lastDeviceList = currentList
            return
        }

        // On the first non-empty list, only SMALL cards are built for every device;
        // updateCardInfoAndEmit emits them itself.
        if (lastDeviceList.isEmpty()) {
            // Initial loading
            updateCardInfoAndEmit(currentList, CardSpec.SMALL)
            // emitCardInfoList sorts by lastDeviceList when its coroutine runs, which can be after
            // this assignment.
            lastDeviceList = currentList
            return
        }

        // Devices equal to an entry of the previous list appear in neither list and keep their
        // cards unchanged.
        val (changedDeviceList, addedDeviceList) = getChangedAndAddDeviceList(currentList)

        // For new devices, generate their cards
        if (addedDeviceList.isNotEmpty()) {
            updateCardInfoAndEmit(addedDeviceList, CardSpec.SMALL)
        }

        // getVisibleDevices still reads the previous list here, because lastDeviceList is replaced
        // only at the end of this method.
        val packer = regeneratePackerCardInfoIfNeed()
        // All three specs are tried, but updateCardInfoOnDeviceChanged regenerates only the specs
        // that already have a card for the device.
        changedDeviceList.forEach { device ->
            // Update all card specs for changed device
            listOf(CardSpec.SMALL, CardSpec.MEDIUM, CardSpec.LARGE).forEach { spec ->
                updateCardInfoOnDeviceChanged(device, spec)
            }
        }

        // Remove card info for removed devices
        val removedDeviceIds = getRemovedDeviceIds(currentList)
        removeCardInfoForDevices(removedDeviceIds)

        val changedDeviceNameList = changedDeviceList.map { AddressMasker.mask(it.deviceName) }
        val addedDeviceNameList = addedDeviceList.map { AddressMasker.mask(it.deviceName) }
        Logger2.d(TAG, "changedDeviceList = $changedDeviceNameList, addedDeviceList = $addedDeviceNameList, removedDeviceIds = $removedDeviceIds")

        // A list with only added devices is not emitted here because updateCardInfoAndEmit has
        // already emitted it; any change in the list itself also counts through isSameOrder.
        if (removedDeviceIds.isNotEmpty() || changedDeviceList.isNotEmpty() || packer ||
            !isSameOrder(currentList, lastDeviceList)
        ) {
            emitCardInfoList()
        }
        lastDeviceList = currentList
    }

    /**
     * Compares whole lists with Device equality, so an element that changed in place makes the
     * lists differ just like a reorder does.
     */
    fun isSameOrder(newList: List<Device>, oldList: List<Device>): Boolean {
        // no changes if newList == oldList
        if (newList == oldList) {
            Logger2.d(TAG, "isSameOrder: same list")
            return true
        }
        return false
    }

    /**
     * Packer cards hold no device id, so they are removed by spec alone.
     */
    fun removePackerCardInfos() {
        cardInfoMap.remove(CardInfoId(CardSpec.SMALL_PACKER))
        cardInfoMap.remove(CardInfoId(CardSpec.MEDIUM_PACKER))
    }

    /**
     * Splits devices that are not equal to any previous entry: a known id means changed, an
     * unknown id means added. For example, with last [A1, B] and current [A2, C, B], changed is
     * [A2] and added is [C].
     */
    fun getChangedAndAddDeviceList(currentList: List<Device>): Pair<List<Device>, List<Device>> {
        val addedDeviceList = mutableListOf<Device>()
        val changedDeviceList = mutableListOf<Device>()
        val mLastDeviceIds = lastDeviceList.map { it.myDeviceId }
        Logger2.d(TAG, "getChangedAndAddDeviceList currentList = $currentList, lastDeviceList = $lastDeviceList, mLastDeviceIds = $mLastDeviceIds")
        currentList.forEach { device ->
            if (!lastDeviceList.contains(device)) {
                if (mLastDeviceIds.contains(device.myDeviceId)) {
                    changedDeviceList.add(device)
                } else {
                    addedDeviceList.add(device)
                }
            }
        }
        return Pair(changedDeviceList, addedDeviceList)
    }

    /**
     * List subtraction removes every occurrence of the current ids. For example, with last ids [A,
     * B, C] and current ids [B], the result is [A, C].
     */
    fun getRemovedDeviceIds(currentDevices: List<Device>): List<String> {
        val lastDeviceIds = lastDeviceList.map { it.myDeviceId }
        val currentIds = currentDevices.map { it.myDeviceId }
        return lastDeviceIds - currentIds
    }

    /**
     * With the default id, this checks for the local style card of the spec.
     */
    fun hasCardInfo(cardSpec: CardSpec, id: String = ""): Boolean {
        return cardInfoMap.containsKey(CardInfoId(cardSpec, id))
    }

    /**
     * Mark cards as loading and update the card info map.
     */
    fun onStartFunc(devices: List<Device>, cardSpec: CardSpec) {
        // Each device gets a LOADING placeholder with no data, overwriting any card of the same
        // spec; generateCardInfo later replaces only cards that have such an entry.
        devices.forEach { device ->
            val cardInfo = CardInfo(
                device.myDeviceId,
                null,
                !settingsUsecase.isHidden(device.myDeviceId),
                cardSpec,
                "",
                state = UiState.LOADING
            )
            val myDeviceId = device.myDeviceId
            Logger2.d(TAG, "onStartFunc, cardInfo")
            cardInfoMap[CardInfoId(cardSpec, myDeviceId)] = cardInfo
        }

        // The list is emitted at once, so the UI shows the loading state before models are loaded.
        coroutineScope.launch {
            emitCardInfoList()
        }
    }

    fun emitCardInfoList() {
        // The snapshot is taken inside the launched coroutine, so it shows the map as it is when
        // the coroutine runs, not when this was called.
        coroutineScope.launch(dispatcher) {
            val cardInfoList = cardInfoMap.map { it.value }
            val cardInfoListId = cardInfoList.map { it.id }
            Logger2.d(TAG, "emitCardInfoList, cardInfoList = $cardInfoListId")
            cardInfoFlow.emit(sortByDeviceListOrder(cardInfoList))
        }
    }

    fun removeCardInfoForDevices(removedDeviceIds: List<String>) {
        removedDeviceIds.forEach { deviceId ->
            val keysToRemove = cardInfoMap.filterKeys { it.id == deviceId }
            keysToRemove.forEach { (key, _) ->
                cardInfoMap.remove(key)
            }
        }
    }

    suspend fun generateCardInfo(
        context: Context,
        cardModel: CardModel,
        device: Device,
        isRefresh: Boolean = false
    ) {
        // A card is written only once its data is built; if the converter returns null, the map
        // entry stays as it was, for example LOADING.
        kotlinx.coroutines.coroutineScope {
            Logger2.d(TAG, "generateCardInfo deviceId:${device.myDeviceId} spec:${cardModel.spec}, deviceType = ${device.deviceType}")
            // The device must be a DeviceInfo, or the cast throws.
            val dslCoder: DSLCoder = CardDataConverter.convert(context, cardModel, device as DeviceInfo, languageUsecase::translate, supportAppConfigUsecase.isAllowed(device.deviceAppPackage)) ?: run {
                Logger2.e(TAG, "parseData error, uiData is null")
                return@coroutineScope
            }
            dslCoder.setLayoutWidth("line", 1)
            dslCoder.setLayoutHeight("line", 11)
            // The line is hidden for a disconnected headset on a small card with autoSwitch on.
            if (!device.isConnected && device.deviceType == DeviceType.HEADSET && cardModel.spec == CardSpec.SMALL && device.getAutoSwitch()) {
                dslCoder.setVisibility("line", View.GONE)
            }
            if (device.mac != null && device.deviceType == DeviceType.BT_AIRPODS) {
                // The line is shown only while connected and the noise cancelling mode item is present and not "1"
                val modeItem = device.tSLItemList!!.firstOrNull { it.id == "smartNoiseCancellingMode_16128_2" }
                Logger2.d(TAG, "generateCardInfo modeItem: $modeItem")
                if (device.deviceConnectState != ConnectState.CONNECTED || modeItem == null || modeItem.value?.toString() == "1") {
                    dslCoder.setVisibility("line", View.GONE)
                } else {
                    dslCoder.setVisibility("line", View.VISIBLE)
                }
            }
            // Only a card that stands in the map (looked up by spec and device id) is updated.
            if (!hasCardInfo(cardModel.spec, device.myDeviceId)) {
                return@coroutineScope
            }
            // The template string is layoutKey followed directly by layoutVersion; isRefresh goes
            // along as passed and defaults to false.
            val cardInfo = CardInfo(
                device.myDeviceId,
                dslCoder.createPatch(null, dslCoder.build()),
                !settingsUsecase.isHidden(device.myDeviceId),
                cardModel.spec,
                cardModel.layoutKey + cardModel.layoutVersion,
                isRefresh,
                state = UiState.SUCCESS
            )
            cardInfoMap[CardInfoId(cardModel.spec, device.myDeviceId)] = cardInfo
        }
    }

    /**
     * Generates the cards of the devices; card models that are not cached yet are loaded
     * through the product usecase.
     */
    internal suspend fun updateCardInfoAndEmit(
        devices: List<Device>,
        cardSpec: CardSpec
    ) {
        Logger2.d(TAG, "updateCardInfoAndEmit devices = $devices")

        // Placeholders must exist before generateCardInfo runs, because it drops cards with no
        // entry in the map.
        onStartFunc(devices, cardSpec)

        val missingCardModelDeviceList = mutableListOf<Device>()
        // Devices whose model is cached are built at once, one by one; the rest wait for a single
        // load call.
        devices.forEach { device ->
            val cardModel = cardModelMap[CardModelId(device.deviceProductId, cardSpec)]
            if (cardModel != null) {
                generateCardInfo(
                    CardsApplication.getAppContext(),
                    cardModel,
                    device
                )
            } else {
                missingCardModelDeviceList.add(device)
            }
        }

        // When every model was cached, the built cards are emitted here; otherwise emission is
        // left to the load callbacks.
        if (missingCardModelDeviceList.isEmpty()) {
            Logger2.e(TAG, "getCardModelDeviceList isEmpty")
            coroutineScope.launch {
                emitCardInfoList()
            }
        } else {
            // The start callback does nothing; the error and success callbacks are bound to this
            // spec so they update the right map keys.
            productUsecase.load(
                missingCardModelDeviceList,
                cardSpec,
                { },
                onErrorFunc(cardSpec),
                onSuccFunc(cardSpec)
            )
        }
    }

    /**
     * Regenerates the card of a changed device; does not emit.
     */
    suspend fun updateCardInfoOnDeviceChanged(
        device: Device,
        cardSpec: CardSpec,
    ) {
        // Regenerates only cards that already exist; a device with no card of this spec is left
        // alone.
        val cardModel = cardModelMap[CardModelId(device.deviceProductId, cardSpec)]
        val isHasCardInfo = hasCardInfo(cardSpec, device.myDeviceId)
        Logger2.d(TAG, "updateCardInfoOnDeviceChanged, device = ${AddressMasker.mask(device.deviceName)}, isHasCardInfo = $isHasCardInfo, cardModel")
        if (isHasCardInfo && cardModel != null) {
            val context = CardsApplication.getAppContext()
            kotlinx.coroutines.coroutineScope {
                // generateCardInfo writes the new card into the map but does not emit; callers
                // emit once afterwards.
                generateCardInfo(
                    context,
                    cardModel,
                    device
                )
            }
        } else if (cardModel == null && isHasCardInfo) {
            // The model is loaded for the spec that was asked for.
            Logger2.w(TAG, "updateCardInfoOnDeviceChanged, device = ${AddressMasker.mask(device.deviceName)}, cardModel is null, need to generate cardInfo")
            kotlinx.coroutines.coroutineScope {
                // Without a cached model, the card is reset to LOADING and its model is loaded,
                // which emits as a side effect.
                updateCardInfoAndEmit(listOf(device), cardSpec)
            }
        }
    }

    /**
     * Caches the loaded card models and generates the cards of their devices.
     */
    fun onSuccFunc(cardSpec: CardSpec): (List<CardModel>) -> Unit = { models ->
        coroutineScope.launch {
            // Models of the spec passed to onSuccFunc are cached, and the cards of every visible
            // device with that product id are built.
            models.filter { it.spec == cardSpec }.forEach { cardModel ->
                Logger2.d(TAG, "onSuccFunc: productId=${cardModel.productId}")
                // Cached under the spec passed to onSuccFunc, so later changes to devices of this
                // product skip the load.
                cardModelMap[CardModelId(cardModel.productId, cardSpec)] = cardModel
                // Hidden devices are skipped, so their placeholders stay LOADING until a later
                // refresh; devices without a placeholder are dropped by generateCardInfo.
                getVisibleDevices()
                    .filter { it.deviceProductId == cardModel.productId }
                    .forEach { device ->
                        generateCardInfo(CardsApplication.getAppContext(), cardModel, device)
                    }
            }
            // One emit after all models are handled, not one per device.
            emitCardInfoList()
        }
    }

    /**
     * Marks the cards of the failed devices as errors.
     */
    fun onErrorFunc(cardSpec: CardSpec): (List<Device>, Int, String) -> Unit = { devices, code, message ->
        Logger2.e(TAG, "getCardData error :$code, $message")

        // modify UiState to show error in card
        val deviceIds = devices.map { it.myDeviceId }
        for (id in deviceIds) {
            // Only devices that already have a card of this spec are marked; others get no error
            // card.
            val currentCardInfo = cardInfoMap[CardInfoId(cardSpec, id)]
            if (currentCardInfo != null) {
                // work on a copy made through Gson instead of the stored instance
                val gson = GsonBuilder().setObjectToNumberStrategy(
                    ToNumberPolicy.LONG_OR_DOUBLE
                ).create()
                // Object-typed number fields come back as Long or Double under LONG_OR_DOUBLE, so
                // the copy can differ in number types from the stored card.
                val cardInfo = gson.fromJson(gson.toJson(currentCardInfo), CardInfo::class.java)
                cardInfo.state = UiState.ERROR
                cardInfoMap[CardInfoId(cardSpec, id)] = cardInfo
            }
        }

        coroutineScope.launch {
            // Packer cards are rebuilt because their content is derived from the device cards and
            // devices.
            regeneratePackerCardInfoIfNeed()
            emitCardInfoList()
        }
    }

    private fun sortByDeviceListOrder(
        cardInfoList: List<CardInfo>
    ): List<CardInfo> {
        // Maps each device id to its position in lastDeviceList, for example [B, A] gives B to 0
        // and A to 1.
        val currentDeviceIds = lastDeviceList
            .map { it.myDeviceId }
            .withIndex()
            .associate { it.value to it.index }
        Logger2.d(TAG, "cardInfoSortByDeviceListOrder, deviceIdMap = $currentDeviceIds")
        // Cards with no position, such as packer cards with an empty id, sort first because null
        // compares lowest; the sort is stable. For example, with lastDeviceList [B, A], cards [A,
        // B, packer] come out as [packer, B, A].
        return cardInfoList.sortedBy { currentDeviceIds[it.id] }
    }

    suspend fun collectDevices() {
        Logger2.d(TAG, "collectDevices")
        // Suspends until the collecting child ends, so create's catch sees collection errors.
        kotlinx.coroutines.coroutineScope {
            launch {
                DevicesFlowMapper(devicesRepositoryUsecase.observeDevices(), this@CardsManager).collect {
                    // A null list becomes empty, which onDevicesChanged treats as all devices
                    // removed.
                    onDevicesChanged(it.orEmpty().toList())
                }
            }
            // The devices are reloaded in a coroutine of their own, so observing starts at once.
            coroutineScope.launch { devicesRepositoryUsecase.refreshAllDevices() }
        }
    }

    fun onDeviceLoadedFailed(dataResult: DataResult<*>) {
        // Any other result or exception type leaves code null, which clears deviceStateError.
        val exception = (dataResult as? DataResult.Error)?.exception as? DeviceStateException
        val code = exception?.code
        val message = exception?.message
        Logger2.d(TAG, "onDeviceLoadedFailed: code=$code, message=$message")

        // Only code 1 sets the flag; any other code clears it.
        deviceStateError = (code == 1)
        // The map itself is unchanged here; the current cards are emitted again.
        emitCardInfoList()
    }

    suspend fun refreshCardInfo(cardInfoId: CardInfoId) {
        // an empty id stands for a local style (packer) card
        if (cardInfoId.id.isEmpty()) {
            updateLocalStyleCardInfo(cardInfoId.cardSpec)
            return
        }
        // Looks in the full last device list, hidden devices included; an unknown id changes
        // nothing.
        val device = lastDeviceList.firstOrNull { cardInfoId.id == it.myDeviceId }
        if (device != null) {
            updateCardInfoOnDeviceChanged(device, cardInfoId.cardSpec)
        }
    }

    /**
     * Each packer card is rebuilt only if it already exists.
     */
    internal suspend fun regeneratePackerCardInfoIfNeed(): Boolean {
        if (hasCardInfo(CardSpec.SMALL_PACKER)) {
            updateLocalStyleCardInfo(CardSpec.SMALL_PACKER)
        }
        if (hasCardInfo(CardSpec.MEDIUM_PACKER)) {
            updateLocalStyleCardInfo(CardSpec.MEDIUM_PACKER)
        }
        // Returns whether either packer card exists after the rebuild, which tells
        // onDevicesChanged to emit. A failed rebuild keeps the old entry.
        return hasCardInfo(CardSpec.SMALL_PACKER) || hasCardInfo(CardSpec.MEDIUM_PACKER)
    }

    /**
     * Builds the local style card of the spec from all visible devices;
     * SMALL, MEDIUM and LARGE are skipped.
     */
    suspend fun updateLocalStyleCardInfo(cardSpec: CardSpec) {
        // Only non-device specs such as SMALL_PACKER and MEDIUM_PACKER get a local style card.
        if (cardSpec != CardSpec.SMALL && cardSpec != CardSpec.MEDIUM && cardSpec != CardSpec.LARGE) {
            val context = CardsApplication.getAppContext()
            kotlinx.coroutines.coroutineScope {
                // With duplicate packages, the last device wins, which is harmless because every
                // device's value comes from the same isAllowed call.
                val appSupportMap = getVisibleDevices()
                    .associate { it.deviceAppPackage to supportAppConfigUsecase.isAllowed(it.deviceAppPackage) }
                    .toMap()
                val parseResult = LocalCardParser(
                    context,
                    getVisibleDevices(),
                    cardSpec,
                    LocalCardCompat(SmartEngineCompat()),
                    languageUsecase::translate,
                    appSupportMap
                ).buildCard()
                // A missing template becomes empty; a missing coder leaves the existing entry
                // untouched.
                val template = parseResult.first.orEmpty()
                val dslCoder: DSLCoder = parseResult.second ?: return@coroutineScope
                val patch = dslCoder.createPatch(null, dslCoder.build())
                // The local style card has no device id and is always shown.
                val cardInfo = CardInfo("", patch, true, cardSpec, template, state = UiState.SUCCESS)
                Logger2.d(TAG, "updateLocalStyleCardInfo, cardInfo")
                cardInfoMap[CardInfoId(cardSpec)] = cardInfo
            }
        }
    }

    override fun onRefresh(refreshParam: RefreshParam) {
        Logger2.d(TAG, "onRefresh")
        coroutineScope.launch {
            Logger2.d(TAG, "config onChanged, regenerate card info, size: ${cardInfoMap.size}")
            // ConcurrentHashMap iteration does not throw while refreshCardInfo replaces entries.
            // Every card is regenerated, whatever its state.
            for (entry in cardInfoMap) {
                refreshCardInfo(entry.key)
            }
            // A single emit after all cards are refreshed.
            emitCardInfoList()
        }
    }

    // Order changes reach the cards through the device flow (isSameOrder in onDevicesChanged).
    override fun onOrderChanged() {
        Logger2.d(TAG, "onOrderChanged")
    }

    override fun onShowStateChanged(ids: List<String>, show: Boolean) {
        Logger2.d(TAG, "cardDisplayChange regenerate uiData")
        coroutineScope.launch {
            // Entries are replaced during iteration, which ConcurrentHashMap allows.
            cardInfoMap.forEach { (cardInfoId, cardInfo) ->
                if (cardInfoId.id in ids) {
                    // Replaces the map entry with a separate instance, so earlier emitted lists keep their value.
                    val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    val newCardInfo = gson.fromJson(gson.toJson(cardInfo), CardInfo::class.java)
                    newCardInfo.isShow = show
                    cardInfoMap[cardInfoId] = newCardInfo
                }
            }
            // Packer cards are built from visible devices, so a visibility change alters them as
            // well.
            regeneratePackerCardInfoIfNeed()
            emitCardInfoList()
        }
    }

    override fun getCardInfoListCache(): List<CardInfo>? {
        Logger2.d(TAG, "getCardInfoListCache.")
        // Returns the last emitted list, or null before the first emit; cards added to the map
        // since then are not included.
        return cardInfoFlow.replayCache.firstOrNull()
    }
}
