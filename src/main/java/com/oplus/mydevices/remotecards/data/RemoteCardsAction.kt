/*
 * Keeps remote device cards on the home screen in step with the card list that CardRepository
 * publishes. Each widget code is bound to a device ID through CardsBindingManager, and that
 * binding decides which CardInfo a widget shows. Lifecycle calls and a collector on getDefaultCard
 * feed updateSingleCard. It finds the widget's CardInfo, converts its uiData, throttles repeats
 * and posts layout switches and data updates through CardWidgetAction. The collector runs only
 * while at least one widget is visible.
 */
package com.oplus.mydevices.remotecards.data

import app.core.AddressMasker
import app.core.CardDataConverter
import app.core.CardRepository
import app.core.CardSettingsStore
import app.core.CardStateChecker
import app.core.CardsBindingManager
import app.core.Device
import app.core.SmartHomeManagerApi
import app.core.Logger2
import app.core.WidgetConstants

import com.heytap.mydevices.statistics.case_.RemoteCardEvent
import com.oplus.cardwidget.domain.action.CardWidgetAction
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.packer.StandardParserPacker
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase

import java.util.NoSuchElementException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shares three caches across calls: widgetDataCache throttles repeats, visibleWidgetCodes decides
 * which widgets the collector refreshes, and layoutCache decides when a layout switch is needed.
 */
class RemoteCardsAction(
    private val cardManagerUsecase: CardRepository,
    private var smartHomeManager: SmartHomeManagerApi?,
    private val devicesRepositoryUsecase: DevicesRepositoryUsecase,
    private val cardsBindingManager: CardsBindingManager,
    private val workScope: CoroutineScope,
    private val cardProcessSpImpl: CardSettingsStore
) {
    /**
     * Starts as a plain Job so stopCollect can cancel it before any startCollect has run;
     * startCollect replaces it.
     */
    private var collectJob: Job = Job()

    // 存储每个 widgetCode 对应的上一次 UI 数据及其时间戳（毫秒级）
    private val widgetDataCache = ConcurrentHashMap<String, Pair<Long, ByteArray>>()

    // 存储当前可见的 widgetCode
    private val visibleWidgetCodes = CopyOnWriteArraySet<String>()

    /**
     * Holds the spec and layout last sent per widget; the spec is compared by identity in
     * postCardUpdate.
     */
    private val layoutCache = mutableMapOf<String/* widgetCode */, Pair<CardSpec, String/* layoutName */>>()
    /**
     * Binds the widget, then looks the device up in the current card list; the statistics event
     * and smart-home binding happen only if the device is found there.
     */
    suspend fun bindCard(deviceId: String, widgetCode: String) = withContext(Dispatchers.IO) {
        Logger2.info("RemoteCardsAction", "bind card: $widgetCode, deviceId: $deviceId")
        cardsBindingManager.bind(deviceId, widgetCode)
        getDeviceById(deviceId)?.let { device ->
            RemoteCardEvent.bindCard(getCardType(widgetCode), getHostId(widgetCode), device)

            if (device.isSupportSmartHomeDevice) {
                smartHomeManager?.bindDevice(
                    device,
                    CardsUtils.getHostTypeCode(widgetCode)
                )
            }
        }
    }

    /**
     * Binds only, with no statistics event and no smart-home binding.
     */
    suspend fun bindTmpCard(deviceId: String, widgetCode: String) {
        withContext(Dispatchers.IO) {
            cardsBindingManager.bind(deviceId, widgetCode)
        }
    }

    fun reportCardClick(
        device: Device,
        clickType: String,
        widgetCode: String,
        clickDetails: String,
        extra: String? = null
    ) {
        // Clicks are forwarded only for smart-home devices, and only when a manager is set.
        if (device.isSupportSmartHomeDevice) {
            smartHomeManager?.clickDevice(device, clickType, CardsUtils.getHostTypeCode(widgetCode), clickDetails, extra)
        }
    }

    /**
     * A bound device counts only if the card type is code54 or it is not a Bluetooth device, so a
     * Bluetooth device on another card type is matched without its ID.
     */
    fun findCardInfo(cardInfoList: List<CardInfo>, widgetCode: String): CardInfo? {
        val currentDevice = getCurrentDevice(widgetCode)
        val bindDevice = if (getCardType(widgetCode) == WidgetConstants.instance.code54 ||
            currentDevice?.deviceType != DeviceType.BTDEVICE
        ) {
            currentDevice
        } else {
            null
        }
        Logger2.debug("RemoteCardsAction", "findCardInfo bindDevice $bindDevice")
        val cardSpec = CardsUtils.getCardSpec(
            widgetCode,
            CardStateChecker.isStateSuppressed(cardProcessSpImpl),
            bindDevice != null,
            cardManagerUsecase.getCardList()
        )
        val findCardInfo = if (bindDevice != null) {
            // The list is searched from its end, so when several entries match, the last one wins;
            // spec is compared by identity, not equality.
            cardInfoList.reversed().firstOrNull {
                bindDevice.myDeviceId == it.id && it.spec === cardSpec && it.isShow
            }
        } else {
            // With no counted device, any entry with the same spec matches, whether shown or not.
            cardInfoList.reversed().firstOrNull {
                it.spec === cardSpec
            }
        }
        Logger2.debug("RemoteCardsAction", "findCardInfo, widgetCode = $widgetCode, findCardInfo = $findCardInfo, bindDevice cardSpec = $cardSpec")
        return findCardInfo
    }

    /**
     * Uses the same device choice as findCardInfo so the spec applied here is the one findCardInfo
     * later looks for; a null list is passed when no device counts.
     */
    fun updateCardBinding(widgetCode: String) {
        val currentDevice = getCurrentDevice(widgetCode)
        val bindDevice = if (getCardType(widgetCode) == WidgetConstants.instance.code54 ||
            currentDevice?.deviceType != DeviceType.BTDEVICE
        ) {
            currentDevice
        } else {
            null
        }
        val cardSpec = CardsUtils.getCardSpec(
            widgetCode,
            CardStateChecker.isStateSuppressed(cardProcessSpImpl),
            bindDevice != null,
            cardManagerUsecase.getCardList()
        )
        val apply = if (bindDevice != null) {
            listOf(bindDevice)
        } else {
            null
        }
        cardManagerUsecase.applyCardSpec(apply, cardSpec)
    }

    /**
     * A blank or missing binding gives null. A device that is bound but absent from the card list
     * also gives null.
     */
    fun getCurrentDevice(widgetCode: String): Device? {
        val deviceId = cardsBindingManager.getBoundDeviceId(widgetCode)
        if (deviceId.isNullOrBlank()) {
            Logger2.info("RemoteCardsAction", "can not get current device card for bind. $widgetCode")
            return null
        }
        return getDeviceById(deviceId)
    }

    fun getCurrentDeviceId(widgetCode: String): String? {
        val deviceId = cardsBindingManager.getBoundDeviceId(widgetCode)
        if (deviceId.isNullOrBlank()) {
            Logger2.info("RemoteCardsAction", "can not get current device card for bind. $widgetCode")
            return null
        }
        return deviceId
    }

    /**
     * Searches the current card list, not a device store, so only devices that already have a card
     * are found.
     */
    fun getDeviceById(deviceId: String?): Device? {
        Logger2.debug("RemoteCardsAction", "getDeviceById $deviceId")

        return cardManagerUsecase.getCardList().firstOrNull { deviceId == it.myDeviceId }
    }

    /**
     * Falls back to the default layout until postCardUpdate has cached one for this widget.
     */
    fun getLayoutName(widgetCode: String): String {
        Logger2.debug("RemoteCardsAction", "getLayoutName")
        return layoutCache[widgetCode]?.second ?: WidgetConstants.instance.getDefaultLayoutName()
    }

    /**
     * Reports a change if at least 1000 ms have passed since the last post or the bytes differ.
     * Example: last post at 5000 with the same bytes gives false at 5600 and true at 6000. With no
     * cache entry the time is 0, so the answer is true.
     */
    fun isUiDataChanged(widgetCode: String, uiDataWithHost: ByteArray): Boolean {
        val (lastUpdateTime, lastData) = widgetDataCache[widgetCode] ?: (0L to null)
        // 检查时间差是否超过 1000 毫秒，或者 uiData 是否发生变化
        return abs(System.currentTimeMillis() - lastUpdateTime) >= 1000 || !lastData.contentEquals(uiDataWithHost)
    }

    /**
     * Forces the update so the layout is switched and the throttle is skipped for a new card.
     */
    suspend fun onCardCreate(widgetCode: String) {
        Logger2.info("RemoteCardsAction", "onCardCreate: widgetCode=$widgetCode")
        updateSingleCard(widgetCode, true)
    }

    suspend fun onCardResume(widgetCode: String) {
        Logger2.info("RemoteCardsAction", "onCardResume widgetCode $widgetCode")
        updateSingleCard(widgetCode)
    }

    /**
     * Returns at once; the refresh runs in workScope and its result reaches cards through the
     * collector.
     */
    fun onRefreshCard(device: Device?) {
        if (device == null) {
            Logger2.info("RemoteCardsAction", "card is null, no need refresh card.")
            return
        }
        Logger2.debug("RemoteCardsAction", "refresh card: $device")
        workScope.launch {
            devicesRepositoryUsecase.refreshDevice(device)
        }
    }

    /**
     * The emptiness check must read the old set before it is replaced below. Otherwise an
     * empty-to-non-empty change would not be seen.
     */
    fun onVisibleWidgetsChanged(visibleWidgetCodes: CopyOnWriteArraySet<String>) {
        // 如果这是从无到有（即之前没有可见代码，现在有了），则启动收集任务
        if (this.visibleWidgetCodes.isEmpty() && visibleWidgetCodes.isNotEmpty()) {
            startCollect()
        }

        // 如果现在没有可见代码，则停止收集任务
        if (visibleWidgetCodes.isEmpty()) {
            stopCollect()
        }

        this.visibleWidgetCodes.clear()
        this.visibleWidgetCodes.addAll(visibleWidgetCodes)
    }

    /**
     * Switches the layout when the layout name or spec identity changed, or when forced, then
     * always posts the data itself.
     */
    fun postCardUpdate(
        widgetCode: String,
        layoutName: String,
        cardSpec: CardSpec,
        patchData: ByteArray,
        forceUpdate: Boolean
    ) {
        val (lastCardSpec, lastLayoutName) = layoutCache.get(widgetCode) ?: (null to null)
        if (layoutName != lastLayoutName || cardSpec !== lastCardSpec || forceUpdate) {
            Logger2.debug("RemoteCardsAction", "$widgetCode switchLayoutCommand lastLayoutName=$lastLayoutName,newLanyoutName=$layoutName,cardSpec=$cardSpec,lastCardSpec=$lastCardSpec,forceUpdate=$forceUpdate")
            CardWidgetAction.switchLayoutCommand(widgetCode, layoutName, patchData)
            layoutCache[widgetCode] = cardSpec to layoutName
        }
        CardWidgetAction.postUpdateCommand(null, StandardParserPacker(patchData), widgetCode)

        // Addresses and known device names are masked before the payload is logged.
        val logData = AddressMasker.maskDeviceNames(
            AddressMasker.mask(String(patchData, Charsets.UTF_8)),
            cardManagerUsecase.getCardList().map { it.deviceName }
        )

        Logger2.info("RemoteCardsAction", "sendCardInfo widgetCode=$widgetCode,cardSpec=$cardSpec")
        Logger2.debug("RemoteCardsAction", "sendCardInfo widgetCode=$widgetCode,cardSpec=$cardSpec,uiData: $logData")
    }

    /**
     * 开始从 cardManager 收集数据的异步任务
     */
    fun startCollect() {
        Logger2.info("RemoteCardsAction", "start collect")
        // Overwrites collectJob; each non-null emission refreshes every visible widget, not only
        // the one whose data changed.
        collectJob = workScope.launch {
            cardManagerUsecase.getDefaultCard().filterNotNull().collect {
                // 收集到数据后，更新所有可见的卡片
               updateAllVisibleCards()
            }
        }
    }

    /**
     * 停止从 cardManager 收集数据的异步任务
     */
    fun stopCollect() {
        Logger2.info("RemoteCardsAction", "stopCollect")
        collectJob.cancel()
        // Clearing the data cache means the first update after collection resumes is never
        // throttled; layoutCache is kept.
        widgetDataCache.clear()
    }

    /**
     * Undoes bindTmpCard; only the binding is removed.
     */
    suspend fun unBindTmpCard(widgetCode: String) {
        withContext(Dispatchers.IO) {
            cardsBindingManager.unbind(widgetCode)
        }
    }

    // 更新所有可见的卡片
    internal suspend fun updateAllVisibleCards() {
        Logger2.debug("RemoteCardsAction", "updateAllVisibleCards")

        // Runs the widgets one after another in the collector's coroutine.
        visibleWidgetCodes.forEach { widgetCode  ->
            updateSingleCard(widgetCode)
        }
    }

    internal suspend fun updateSingleCard(widgetCode: String, forceUpdate: Boolean = false) {
        // 每次检查时，都直接从 cardManager 获取最新的 cardInfoList
        val cardInfoList = try {
            // Takes the first non-null list; a flow that completes without one throws
            // NoSuchElementException, which is caught just below.
            cardManagerUsecase.getDefaultCard().filterNotNull().first()
        } catch (e: NoSuchElementException) {
            Logger2.debug("RemoteCardsAction", "cardInfoList为空，使用空列表")
            emptyList<CardInfo>()
        }
        Logger2.debug("RemoteCardsAction", "updateSingleCard: $widgetCode forceUpdate=$forceUpdate cardInfoList $cardInfoList")

        val cardInfo = findCardInfo(cardInfoList, widgetCode)
        val uiData = cardInfo?.uiData
        if (cardInfo == null || uiData == null) {
            Logger2.debug("RemoteCardsAction", "cardInfo is empty, need to generate it first")
            // Applying the spec asks the repository to generate the missing card. Both caches are
            // dropped, so the next real data posts a layout switch and bypasses the throttle.
            updateCardBinding(widgetCode)
            widgetDataCache.remove(widgetCode)
            layoutCache.remove(widgetCode)
            return
        }
        val cardHost = CardsUtils.resolveHost(widgetCode)
        // The host and spec are folded into the bytes before comparison, so the same uiData on
        // another spec counts as changed.
        val uiDataWithHost = CardDataConverter.convert(uiData, cardHost, cardInfo.spec, widgetCode)

        if (isUiDataChanged(
                widgetCode, uiDataWithHost
            ).not() && forceUpdate.not()
        ) {
            Logger2.debug("RemoteCardsAction", "widgetCode:${widgetCode}, uiData not changed in 1000, no need to postUpdate")
            return
        }
        // The timestamp is recorded before posting, so the 1000 ms window starts at the moment of
        // this post.
        widgetDataCache[widgetCode] = (System.currentTimeMillis() to uiDataWithHost)

        postCardUpdate(widgetCode, cardInfo.layoutName, cardInfo.spec, uiDataWithHost, forceUpdate)
    }

    companion object
}
