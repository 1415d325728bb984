/*
 * Runs the screen that binds a device to a widget identified by a widget code and previews that
 * device's card. initWidgetCode resets the state, stores the code, looks up the device already
 * bound to it, and applies the code's default spec to visible devices that lack a shown card of
 * that spec. cardInfoLiveData merges two sources: selectedDevice changes and the repository's
 * default-card flow. Each passes through findCardInfo and then parseCardInfo. devices emits
 * nothing until loadCards sets the trigger. The companion cardSpec is shared by every instance and
 * is rewritten by findCardInfo.
 */
package com.oplus.mydevices.remotecards.settings

import kotlinx.coroutines.flow.distinctUntilChanged
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.core.AddressMasker
import app.core.CardDataConverter
import app.core.CardProcessSpImpl
import app.core.CardRepository
import app.core.CardsDataSource
import app.core.Device
import app.core.DeviceVisibilityManager
import app.core.Logger2
import app.core.CardStateChecker
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.cards.DataResult
import com.oplus.mydevices.domain.entities.cards.DataResultKt
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CardSettingsViewModel(
    private val devicesRepositoryUseCase: DevicesRepositoryUsecase,
    private val remoteCardsAction: RemoteCardsAction,
    private val productUsecase: CardsDataSource,
    private val cardsManagerUsecase: CardRepository,
    private val settingsUsecase: DeviceVisibilityManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    companion object {
        private const val TAG = "CardSettingsViewModel"

        /**
         * Process-wide rather than per instance: starts as OTHER and keeps the last default spec
         * that findCardInfo derived from a widget code, so getCurrentCardSpec can read it without
         * a ViewModel.
         */
        private var cardSpec: CardSpec = CardSpec.OTHER
        fun getCurrentCardSpec(): CardSpec = cardSpec

    }

    private val loadCardsTrigger = MutableLiveData<Boolean>()

    /**
     * Used only by isSupportCardSpec to read the suppression state passed to
     * CardsUtils.getCardSpec.
     */
    private val cardProcessSp = CardProcessSpImpl(CardsApplication.context)

    val selectedDevice: MutableLiveData<Device?> = MutableLiveData()

    val jumpEnable = MutableLiveData<Boolean>()

    val widgetCode = MutableLiveData<String>()


    // 入网设备列表，包括可见和不可见
    val devices: LiveData<List<Device>> = loadCardsTrigger.switchMap { shouldLoad ->
        if (shouldLoad) {
            // Every trigger value, including a repeated true, rebuilds the inner LiveData; true
            // also starts a refresh, while false only observes. Failed results are filtered out,
            // so an error leaves the last list in place, and an equal list is not re-emitted.
            viewModelScope.launch { devicesRepositoryUseCase.refreshAllDevices() }
        }
        (devicesRepositoryUseCase.observeDevices()
                .filter { DataResultKt.getSucceeded(it) }
                .map { (it as DataResult.Success).data }).distinctUntilChanged().asLiveData()
    }

    /**
     * Stays null until a match is found and is reset to null by initWidgetCode; a lookup that
     * finds nothing leaves the previous value untouched.
     */
    val cardInfoLiveData = MediatorLiveData<CardInfo?>()

    /**
     * The lookup runs on ioDispatcher and the result is set back on the main dispatcher, so a
     * device picked with selectCard before it returns is replaced by the bound device, which may
     * be null.
     */
    private fun checkBindingCard() {
        Logger2.debugWithTag(TAG, "checkBindingCard")
        viewModelScope.launch {
            val device = withContext(ioDispatcher) {
                remoteCardsAction.getCurrentDevice(widgetCode.value ?: "")
            }
            Logger2.debugWithTag(TAG, "get current bind card: $device, widgetCode: ${widgetCode.value}")
            selectedDevice.value = device
        }

    }

    init {
        Logger2.debugWithTag(TAG, "init")
        initCardInfoLiveData()
    }

    private fun initCardInfoLiveData() {
        Logger2.debugWithTag(TAG, "initCardInfoLiveData")
        viewModelScope.launch {
            // On each selection change it re-reads the full card list; because postValue is used,
            // the new card appears asynchronously rather than within this callback.
            cardInfoLiveData.addSource(selectedDevice) {
                Logger2.debugWithTag(TAG, "initCardInfoLiveData: selectedDevice changed.")
                val cardInfo = findCardInfo(cardsManagerUsecase.getCards())
                if (cardInfo != null) {
                    cardInfoLiveData.postValue(parseCardInfo(cardInfo))
                }
            }
            // Collected only while cardInfoLiveData has active observers; equal consecutive lists
            // are skipped.
            val cardInfoList = (cardsManagerUsecase.getDefaultCard()).distinctUntilChanged().asLiveData()
            cardInfoLiveData.addSource(cardInfoList) {
                Logger2.debugWithTag(TAG, "initCardInfoLiveData: cardInfoList changed.")
                val cardInfo = findCardInfo(it)
                if (cardInfo != null) {
                    cardInfoLiveData.postValue(parseCardInfo(cardInfo))
                }
            }
        }
    }

    /**
     * The Gson round trip builds an independent copy, so converting uiData never mutates the
     * instance held by the repository. LONG_OR_DOUBLE makes untyped numbers come back as Long or
     * Double instead of always Double.
     */
    private fun parseCardInfo(cardInfo: CardInfo): CardInfo {
        Logger2.infoWithTag(TAG, "parseCardInfo.")
        val deepCopyGson =
            GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
        val deepCopy =
            deepCopyGson.fromJson(deepCopyGson.toJson(cardInfo), CardInfo::class.java)

        deepCopy.uiData?.let {
            deepCopy.uiData = CardDataConverter.convert(
                it, CardHost.ASSISTANT, cardInfo.spec
            )
        }
        return deepCopy
    }

    fun saveCardBind(card: Device) {
        // A null, empty or whitespace-only code skips the bind without any error reaching the
        // caller.
        if (widgetCode.value.isNullOrBlank()) {
            Logger2.infoWithTag(TAG, "widget code is null or black")
            return
        }
        viewModelScope.launch {
            Logger2.infoWithTag(TAG, "save card bind relation.")
            remoteCardsAction.bindCard(card.myDeviceId, widgetCode.value ?: "")
        }

    }

    fun selectCard(device: Device) {
        Logger2.debugWithTag(TAG, "selectCard")
        selectedDevice.value = device
    }

    fun setJumpEnable(enable: Boolean) {
        Logger2.debugWithTag(TAG, "setJumpEnable enable $enable")
        jumpEnable.value = enable
    }

    /**
     * The comparator puts o2 before o1, so supporting devices (true) come first, and the stable
     * sort keeps the input order within each group. For example, A(no), B(yes), C(no) becomes B,
     * A, C. Support is recomputed on every comparison.
     */
    fun sortedDevices(devices: List<Device>, widgetCode: String): List<Device> {
        Logger2.debugWithTag(TAG, "sortedDevices")
        return devices.sortedWith { o1, o2 ->
            isSupportCardSpec(o2, widgetCode).compareTo(isSupportCardSpec(o1, widgetCode))
        }
    }

    fun updateCardInfoOnCardSpecChanged(cardSpec: CardSpec) {
        Logger2.debugWithTag(TAG, "updateCardInfoOnCardSpecChanged")
        // SMALL specs are never applied here.
        if (cardSpec == CardSpec.SMALL) {
            return
        }
        Logger2.debugWithTag(TAG, "updateCardInfoOnCardSpecChanged viewModelScope")
        viewModelScope.launch(ioDispatcher) {
            // Example: if visible A and B support the spec and only A already has a shown card of
            // it, applyCardSpec receives [B]. When devices has not loaded yet, the device list is
            // null.
            val canSupportCardDevices =
                getAllVisibleDevices()?.filter {
                    productUsecase.supportsCardSpec(it, cardSpec)
                }
            val canSupportCards = cardsManagerUsecase.getCards()?.filter {
                it.spec == cardSpec && it.isShow
            }?.map { it.id }.orEmpty()
            val applyCardSpecDevices = canSupportCardDevices?.filter {
                !canSupportCards.contains(it.myDeviceId)
            }

            cardsManagerUsecase.applyCardSpec(applyCardSpecDevices, cardSpec)
        }
    }

    override fun onCleared() {
        Logger2.infoWithTag(TAG, "onCleared.")
        super.onCleared()
    }

    /**
     * Compares only myDeviceId, position by position, so the same devices in a different order
     * count as unequal.
     */
    fun checkListEquals(list1: List<Device>, list2: List<Device>): Boolean {
        Logger2.infoWithTag(TAG, "checkListEquals.")
        if (list1.size != list2.size) return false
        return list1.zip(list2).all { (d1, d2) ->
            d1.myDeviceId == d2.myDeviceId
        }
    }

    /**
     * Updates the shared companion cardSpec before any check, so it changes even when null is
     * returned. Returns null when there is no selected device, no widget code or cards list, or
     * when a BTDEVICE is paired with a non-SMALL spec. A missing match also asks the repository to
     * apply the spec to that device.
     */
    fun findCardInfo(cards: List<CardInfo>?): CardInfo? {
        Logger2.debugWithTag(TAG, "findCardInfo")
        val device = selectedDevice.value
        val defaultCardSpec = widgetCode.value?.let {
            CardsUtils.getDefaultCardSpec(it)
        }
        cardSpec = defaultCardSpec ?: cardSpec
        if (device == null
            || defaultCardSpec == null || cards == null) {
            Logger2.warnWithTag(TAG,
                "findCardInfo: device=$device,cardSpec=$defaultCardSpec,cards size=${cards?.size}")
            return null
        }
        if (defaultCardSpec != CardSpec.SMALL) {
            if (device.deviceType == DeviceType.BTDEVICE) {
                Logger2.warnWithTag(TAG,
                    "findCardInfo: bt device only support small spec")
                return null
            }
        }
        val matchedCardInfo = cards.firstOrNull {
            it.id == device.myDeviceId && it.isShow && it.spec == defaultCardSpec
        }
        if (matchedCardInfo == null) {
            Logger2.debugWithTag(TAG, "findCardInfo cardInfo null")
            cardsManagerUsecase.applyCardSpec(listOf(device), defaultCardSpec)
        }
        // Computed only for the log line below, with the device name masked.
        var uiDataStr = matchedCardInfo?.uiData?.let {
            AddressMasker.maskName(String(it), device.deviceName)
        }
        Logger2.debugWithTag(TAG,
            "sendCardInfo: deviceId=${matchedCardInfo?.id},cardSpec=${matchedCardInfo?.spec},uiData=$uiDataStr")
        return matchedCardInfo
    }

    /**
     * Returns null until devices has emitted, which requires loadCards to have been called and the
     * list to be observed.
     */
    fun getAllVisibleDevices(): List<Device>? {
        Logger2.debugWithTag(TAG, "getAllVisibleDevices")
        val allDevices = devices.value
        return allDevices?.filter {
            !settingsUsecase.isHidden(it.myDeviceId)
        }
    }

    fun initWidgetCode(code: String?) {
        Logger2.debugWithTag(TAG, "initWidgetCode")
        // Clearing the card and selection before storing the code keeps a previous widget's card
        // from showing; a null code is stored as an empty string for checkBindingCard.
        cardInfoLiveData.value = null
        selectedDevice.value = null
        widgetCode.value = code ?: ""
        checkBindingCard()
        code?.let {
            // 使用widgetCode默认的卡片样式，而不是当前设备保存的样式
            val cardSpec = CardsUtils.getDefaultCardSpec(it)
            updateCardInfoOnCardSpecChanged(cardSpec)
        }
    }

    fun isSupportCardSpec(device: Device, widgetCode: String): Boolean {
        Logger2.debugWithTag(TAG, "isSupportCardSpec")
        // The spec depends on the suppression state and the current device list, not on the widget
        // code alone.
        val cardSpec = CardsUtils.getCardSpec(widgetCode, CardStateChecker.isStateSuppressed(cardProcessSp), true, devices.value)
        return productUsecase.supportsCardSpec(device, cardSpec)
    }

    fun loadCards(enable: Boolean) {
        Logger2.debugWithTag(TAG, "loadCards")
        // setValue must be called on the main thread, as must selectCard, setJumpEnable and
        // initWidgetCode.
        loadCardsTrigger.value = enable
    }
}
