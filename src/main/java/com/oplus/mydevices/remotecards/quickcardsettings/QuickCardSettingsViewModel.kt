/*
 * Backs a settings screen where the user picks which device a quick card shows, keyed by a widget
 * code. initWidgetCode must run first: it clears old state, stores the code and looks up the bound
 * device into selectedCard. loadCards drives the devices list, and sortDevices,
 * getAllVisibleDevices and isSupportCardSpec read from it. cardInfoLiveData is fed from two
 * sources, selectedCard and the repository's default-card flow, and both go through findCardInfo
 * and then parseCardInfo. findCardInfo also writes the companion's currentCardSpec, which is
 * shared by every instance.
 */
package com.oplus.mydevices.remotecards.quickcardsettings

import kotlinx.coroutines.flow.distinctUntilChanged
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.core.AddressMasker
import app.core.CardDataConverter
import app.core.CardStateChecker
import app.core.Device
import app.core.Logger2
import app.core.QuickCardSettingsViewModelConfig
import app.core.WidgetCodeReporter
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.cards.DataResult
import com.oplus.mydevices.domain.entities.cards.DataResultKt
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.utils.CardsUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * 快捷卡片设置viewModel
 */
class QuickCardSettingsViewModel(config: QuickCardSettingsViewModelConfig) :
    ViewModel() {

    //获取设备列表
    private val devicesUsecase = config.devicesRepositoryUseCase
    private val remoteCardsAction = config.remoteCardsAction
    private val cardSupportChecker = config.productUsecase
    private val cardBindRepository = config.cardsManagerUsecase
    private val hiddenDeviceChecker = config.settingsUsecase
    private val cardHost = config.cardProcessSpImpl
    /**
     * Used only in checkBindingCard, to run the current-device lookup off the main thread.
     */
    private val dispatcher = config.ioDispatcher
    /**
     * Each value sets up the devices subscription again; true also starts a refresh.
     */
    private val loadCardsTrigger = MutableLiveData<Boolean>()

    /**
     * 是否允许跳转。
     */
    val jumpEnable = MutableLiveData<Boolean>()

    /**
     * 当前已经添加的卡片对象。
     */
    val selectedCard = MutableLiveData<Device?>()

    /**
     * The refresh is launched and not awaited, so the new flow first gives what is already stored.
     * Failed results are dropped, and equal lists in a row are dropped too.
     */
    val devices = loadCardsTrigger.switchMap {
        if (it) {
            viewModelScope.launch { devicesUsecase.refreshAllDevices() }
        }
        (devicesUsecase.observeDevices().filter { DataResultKt.getSucceeded(it) }
            .map { (it as DataResult.Success).data }).distinctUntilChanged()
            .asLiveData()
    }

    /**
     * 当前已经添加的卡片code。
     */
    val widgetCode = MutableLiveData<String?>()


    /**
     * Holds the last card info that matched; a lookup with no match leaves the old value in place.
     */
    val cardInfoLiveData = MediatorLiveData<CardInfo?>()

    init {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "init")
        initCardInfoLiveData()
    }

    private fun onCardSpecChanged(cardspec: CardSpec) {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "updateCardInfoOnCardSpecChanged")
    }

    /**
     * The spec is built from the widget code, the host's suppressed state and the current device
     * list. This runs twice for each comparison in sortDevices.
     */
    private fun isSupportCardSpec(device: Device, widgetCode: String): Boolean {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "isSupportCardSpec")
        val spec = CardsUtils.getCardSpec(
            widgetCode,
            CardStateChecker.isStateSuppressed(cardHost),
            true,
            devices.value
        )
        return cardSupportChecker.isSupported(device, spec)
    }

    fun saveCardBind(card: Device) {
        // A null or blank code returns without binding anything. Inside the coroutine the code is
        // read again, so it may have changed by the time it runs.
        if (widgetCode.value.isNullOrBlank()) {
            Logger2.infoWithTag("QuickCardSettingsViewModel", "widget code is null or black")
            return
        }
        viewModelScope.launch {
            Logger2.infoWithTag("QuickCardSettingsViewModel", "save card bind relation.")
            remoteCardsAction.bindCard(card.myDeviceId, widgetCode.value ?: "")

        }
    }

    /**
     * Binds to the code passed in, not to the stored widgetCode.
     */
    fun saveCardTmpBind(widgetCode: String, card: Device) {
        viewModelScope.launch {
            remoteCardsAction.bindTmpCard(card.myDeviceId, widgetCode)
        }
    }

    fun selectCard(device: Device) {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "selectCard")
        selectedCard.value = device
    }

    fun setJumpEnable(jumpEnable: Boolean) {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "setJumpEnable enable $jumpEnable")
        this.jumpEnable.value = jumpEnable
    }

    fun sortDevices(
        devices: List<Device>,
        widgetCode: String
    ): List<Device> {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "sortedDevices")
        // 支持当前卡片规格的设备排在前面
        return devices.sortedWith {
                // The arguments are swapped, so true (supported) sorts before false. sortedWith is
                // stable, so [A unsupported, B supported, C supported] becomes [B, C, A].
                o1, o2 -> compareValues(isSupportCardSpec(o2, widgetCode), isSupportCardSpec(o1, widgetCode))
        }
    }

    fun reportWidgetCode() {
        // A null code is reported as an empty string.
        WidgetCodeReporter.report(widgetCode.value ?: "")
    }

    override fun onCleared() {
        Logger2.infoWithTag("QuickCardSettingsViewModel", "onCleared.")
        super.onCleared()
    }

    fun checkBindingCard() {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "checkBindingCard")
        viewModelScope.launch {
            // After the lookup, the assignment runs back on the scope's main dispatcher. Setting
            // selectedCard fires the first source of cardInfoLiveData.
            val cardDevice = withContext(dispatcher) {
                remoteCardsAction.getCurrentDevice(widgetCode.value ?: "")
            }
            Logger2.debugWithTag(
                "QuickCardSettingsViewModel",
                "get current bind card: $cardDevice, widgetCode: ${widgetCode.value}"
            )
            selectedCard.value = cardDevice
        }
    }

    /**
     * Only myDeviceId is compared, pair by pair in order, so [a, b] against [b, a] gives false.
     */
    fun checkListEquals(list1: List<Device>, list2: List<Device>): Boolean {
        Logger2.infoWithTag("QuickCardSettingsViewModel", "checkListEquals.")
        //先进行长度判断
        if (list1.size != list2.size) {
            return false
        }

        return list1.zip(list2).all { (elementA, elementB) ->
            (elementA.myDeviceId) == (elementB.myDeviceId)
        }
    }

    fun findCardInfo(cardInfoList: List<CardInfo>?): CardInfo? {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "findCardInfo")

        val cardDevice = selectedCard.value
        // This side effect updates the spec shared by all instances before any input is checked.
        val cardSpec = widgetCode.value?.let { CardsUtils.getDefaultCardSpec(it) }.also {
            if (it != null) {
                currentCardSpec = it
            }
        }

        // If any input is missing, nothing is applied and null is returned.
        if (cardDevice == null || cardSpec == null || cardInfoList == null) {
            Logger2.warnWithTag(
                "QuickCardSettingsViewModel",
                "findCardInfo: device=$cardDevice,cardSpec=$cardSpec,cards size=${cardInfoList?.size}"
            )
            return null
        }
        val cardInfo =
            cardInfoList.firstOrNull { it.id == cardDevice.myDeviceId && it.isShow && it.spec == cardSpec }
        if (cardInfo == null) {
            Logger2.debugWithTag("QuickCardSettingsViewModel", "findCardInfo cardInfo null")
            // With no match, the spec is applied for the selected device, and this call still
            // returns null.
            cardBindRepository.applyCardSpec(listOf(cardDevice), cardSpec)
        }

        // The uiData bytes are turned into text, with the device name masked, only for the log
        // below.
        val tmpCardData = cardInfo?.uiData?.let {
            String(it).let { data ->
                AddressMasker.maskName(data, cardDevice.deviceName)
            }
        }
        Logger2.debugWithTag(
            "QuickCardSettingsViewModel",
            "sendCardInfo: deviceId=${cardInfo?.id},cardSpec=${cardInfo?.spec},uiData=${tmpCardData}"
        )

        return cardInfo
    }

    fun getAllVisibleDevices(): List<Device>? {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "getAllVisibleDevices")
        // Gives null while devices holds no value yet; devices with hidden ids are left out.
        return devices.value?.filter { !hiddenDeviceChecker.isHidden(it.myDeviceId) }
    }

    fun initCardInfoLiveData() {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "initCardInfoLiveData")
        viewModelScope.launch {
            // This source matches against a snapshot from getCards() each time the selection
            // changes.
            cardInfoLiveData.addSource(selectedCard) {
                Logger2.debugWithTag(
                    "QuickCardSettingsViewModel",
                    "initCardInfoLiveData: selectedDevice changed."
                )
                findCardInfo(cardBindRepository.getCards())?.let { info ->
                    val deviceCard = parseCardInfo(info)
                    cardInfoLiveData.postValue(deviceCard)
                }
            }

            // This source matches against each distinct list the default-card flow sends.
            cardInfoLiveData.addSource((cardBindRepository.getDefaultCard()).distinctUntilChanged().asLiveData()) {
                Logger2.debugWithTag(
                    "QuickCardSettingsViewModel",
                    "initCardInfoLiveData: cardInfoList changed."
                )
                findCardInfo(it)?.let { info ->
                    val deviceCard = parseCardInfo(info)
                    cardInfoLiveData.postValue(deviceCard)
                }
            }
        }
    }

    fun initWidgetCode(widgetCode: String?) {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "initWidgetCode")
        // Old card info and selection are cleared first, so the previous widget's card does not
        // show. The code must be stored before checkBindingCard, because that method reads
        // widgetCode.value.
        cardInfoLiveData.value = null
        selectedCard.value = null
        this.widgetCode.value = widgetCode ?: ""
        checkBindingCard()
        // A null code is stored as an empty string, and the spec callback is skipped.
        widgetCode?.run { onCardSpecChanged(CardsUtils.getDefaultCardSpec(this)) }
    }

    fun loadCards(forceRefresh: Boolean) {
        Logger2.debugWithTag("QuickCardSettingsViewModel", "loadCards")
        // Each call re-runs the switchMap, even with the same flag.
        loadCardsTrigger.value = forceRefresh
    }

    private fun unBindTmpCard(widgetCode: String) {
        viewModelScope.launch {
            remoteCardsAction.unBindTmpCard(widgetCode)
        }
    }

    private fun parseCardInfo(info: CardInfo): CardInfo {
        Logger2.infoWithTag("QuickCardSettingsViewModel", "parseCardInfo.")
        //自己构建一份gson规避json的fromString解析限制，不然解析long丢失精度
        val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
        val data = gson.fromJson(gson.toJson(info), CardInfo::class.java)
        return data.apply {
            uiData?.let {
                uiData = CardDataConverter.convert(it, CardHost.ASSISTANT, info.spec)
            }
        }
    }

    companion object {
        /**
         * Starts as OTHER and is the same for all instances; only findCardInfo changes it.
         */
        private var currentCardSpec: CardSpec = CardSpec.OTHER
        fun getDefaultCardSpec(): CardSpec {
            return currentCardSpec
        }
    }
}
