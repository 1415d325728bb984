/*
 * Backs the device-center home card list: it turns the card repository's update events into a
 * LiveData view state, and passes card actions (hide, delete, reorder, menu, lifecycle,
 * authorization) to the injected collaborators, mostly in viewModelScope coroutines. Update events
 * go through throttleFirstAndLastDynamic with a duration computed from each event's card count,
 * run on Dispatchers.Default, and are mapped to HomeViewState. Menu and statistics helpers look
 * devices up by card id through findDevice; an unknown id yields defaults or skips reporting.
 * lastConfiguration is shared by saveConfiguration and isScreenChanged, so saving first gives
 * isScreenChanged a baseline to compare against.
 */
package com.oplus.mydevices.deviceui.devicecard.viewmodel

import android.content.Context
import android.content.res.Configuration
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.core.AppUtils
import app.core.BitUtils
import app.core.CardSettingsStore
import app.core.CardStateChecker
import app.core.Device
import app.core.DeviceAppConfigManagerApi
import app.core.DeviceCardController
import app.core.DeviceChangeHandlerApi
import app.core.DeviceDeleteManager
import app.core.DeviceHomeDependencies
import app.core.DeviceVisibilityManager
import app.core.HomeViewState
import app.core.JsonUtils
import app.core.Logger2
import app.core.QuickCardDeviceApi
import app.core.QuickCardsController
import app.core.StringRes
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.FlavorUtils
import com.heytap.mydevices.statistics.bean.DragedCardBean
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.heytap.mydevices.statistics.ports.HomeCardStatistics
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.config.DeviceApp
import com.oplus.mydevices.domain.entities.config.DelDeviceMethodKt
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 设备中心首页卡片的 ViewModel
 *
 * @prop cardLifecycle 卡片生命周期
 * @prop cardOrderManager 卡片排序与隐藏
 * @prop cardStatistics 上报卡片拖动信息
 * @prop deviceDeleter 删除设备
 * @prop appProvider 设备对应应用信息
 * @prop stateChecker 卡片显示状态
 * @prop cardRepository 卡片设备数据
 * @prop authorizationHandler 用户授权通知
 * @prop throttledUpdateFlow 节流后的卡片数据更新流
 * @prop uiState 卡片界面状态
 * @prop cardMenuState 卡片菜单状态
 *
 * @function hideDevice 隐藏设备
 * @function deleteDevice 删除设备
 * @function saveConfiguration 保存配置
 * @function onCardDeleted 卡片删除回调
 * @function onCardOrderChanged 卡片排序改变回调
 * @function onCardMenuShow 卡片菜单显示回调
 * @function onUserAuthorized 用户授权
 * @function dispatchCreate 卡片创建
 * @function dispatchDestroy 卡片销毁
 * @function dispatchPause 卡片暂停
 * @function dispatchResume 卡片恢复
 * @function getEmptyCard 获取空卡片
 * @function isNoNetwork 检查网络
 * @function isShowAddMenu 检查添加菜单
 * @function isScreenChanged 检查配置是否改变
 * @function setAddMenuShown 设置添加菜单
 * @function uploadDeviceNum 上报设备数量
 * @function getDeviceApp 获取设备对应应用
 * @function getDevice 获取设备信息
 * @function getCardMenuType 获取卡片菜单类型
 * @function getDeleteDialogContent 获取删除弹窗内容
 * @function postCardMenuState 设置卡片菜单状态
 */
class DeviceHomeViewModel internal constructor(config: DeviceHomeDependencies) : ViewModel() {

    /**
     * All collaborators come from the DeviceHomeDependencies bundle; cardStatistics is the only
     * nullable one, and when it is null drag statistics are skipped.
     */
    private val cardLifecycle: QuickCardsController = config.cardLifecycle
    private val cardOrderManager: DeviceVisibilityManager = config.cardOrderManager
    private val cardStatistics: HomeCardStatistics? = config.cardStatistics
    private val deviceDeleter: DeviceCardController = config.deviceDeleter
    private val appProvider: DeviceAppConfigManagerApi = config.appProvider
    private val stateChecker: CardSettingsStore = config.stateChecker
    private val cardRepository: QuickCardDeviceApi = config.cardRepository
    private val authorizationHandler: DeviceChangeHandlerApi = config.authorizationHandler

    /** 更新流：按卡片数量动态节流 */
    private val throttledUpdateFlow = cardRepository.updateEventFlow
        .throttleFirstAndLastDynamic(
            getDuration = {
                val size = it.allData.size
                getThrottleDelay(size)
            },
        ).flowOn(Dispatchers.Default)

    /**
     * Baseline for isScreenChanged; while it is null, isScreenChanged reports a change.
     */
    private var lastConfiguration: Configuration? = null
    /**
     * Null means no count has been reported yet, so the first emission always reports.
     */
    private var lastDeviceNum: Int? = null

    /** UI 状态：将更新事件映射为界面需要的状态 */
    val uiState: LiveData<HomeViewState> = throttledUpdateFlow.map { event ->
        val allCardData = event.allData
        // Network state is read from the repository on every emission, not taken from the event.
        val isNetworkLost = isNoNetwork()
        // Runs on every throttled emission, but it reports only when the count differs from the
        // last reported one.
        uploadDeviceNum(allCardData)

        Logger2.debug(TAG, "uiState update, devices size = ${allCardData.size}, isNoNetwork = $isNetworkLost")
        // Cards are hidden when the network is lost, or when the build is not domestic and the
        // state is not suppressed. A domestic build with a network gives false; a non-domestic
        // build without suppression gives true.
        val isHideCards = isNetworkLost || !(FlavorUtils.isDomestic()
                || CardStateChecker.isStateSuppressed(stateChecker))

        // handSize counts every repository device, while authorizedSize counts only the event's
        // cards. Both become 0 when hidden, but the card list itself is still passed through.
        val handSize = if (isHideCards) 0 else cardRepository.allDevices.size
        val authorizedSize = if (isHideCards) 0 else allCardData.size
        HomeViewState(allCardData, handSize, authorizedSize, isNetworkLost, allCardData.isEmpty())
    }.asLiveData()

    /**
     * Set only through postCardMenuState, which assigns value directly, so that call must come
     * from the main thread.
     */
    val cardMenuState = MutableLiveData<Pair<QuickCardDeviceData, DeviceApp?>>()

    /**
     * 在 IO 线程删除卡片对应的设备，结果通过 callback 返回
     */
    fun deleteDevice(cardId: String, callback: DeviceDeleteManager.DeleteCallback) {
        Logger2.debug(TAG, "deleteDevice")
        // The result reaches the caller only through the callback that deviceDeleter invokes.
        viewModelScope.launch(Dispatchers.IO) {
            deviceDeleter.deleteDevice(cardId, callback)
        }
    }

    /**
     * 隐藏卡片，并上报隐藏菜单点击
     */
    fun hideDevice(cardId: String) {
        Logger2.debug(TAG, "hide deviceId $cardId")
        viewModelScope.launch(Dispatchers.IO) {
            // The hide is stored even when the device is not found; only the menu statistic needs
            // the device.
            cardOrderManager.setHideIds(listOf(cardId))
            cardRepository.findDevice(cardId)?.let { device ->
                DeviceMainPageEvent.clickCardHideMenu(device.deviceType.typeName)
            }
        }
    }

    fun saveConfiguration(context: Context) {
        lastConfiguration = Configuration(context.resources.configuration)
    }

    /**
     * Builds the menu flags from TABLE_DOWNLOAD and TABLE_DEL. An unknown card gets download only.
     * The smart-home check comes before the Bluetooth check, so a device flagged as both follows
     * the owner-type rule: delete is offered only for owner type 0. For other devices, delete
     * depends on the app config's delDeviceMethod passing isValid, including when no app config is
     * found.
     */
    fun getCardMenuType(cardId: String): Int {
        Logger2.debug(TAG, "getCardMenuType")
        return cardRepository.findDevice(cardId)?.let { app ->
            when {
                app.isSupportSmartHomeDevice -> if (app.deviceOwnerType == 0) {
                    BitUtils.select(TABLE_DOWNLOAD, TABLE_DEL)
                } else {
                    TABLE_DOWNLOAD
                }
                app.isSupportBlueToothDevice -> BitUtils.select(TABLE_DOWNLOAD, TABLE_DEL)
                else -> {
                    val detailApp = appProvider.findDeviceApp(app.deviceAppPackage)
                    if (DelDeviceMethodKt.isValid(detailApp?.delDeviceMethod)) {
                        BitUtils.select(TABLE_DOWNLOAD, TABLE_DEL)
                    } else {
                        TABLE_DOWNLOAD
                    }
                }
            }
        } ?: TABLE_DOWNLOAD
    }

    fun isNoNetwork():Boolean{
      return   cardRepository.isNetworkErrorState()
    }

    /**
     * Only orientation, density, font scale and screen size in dp count as changes. For example,
     * rotating to landscape returns true, and repeating the same configuration returns false.
     */
    fun isScreenChanged(configuration: Configuration): Boolean {
        Logger2.debug(TAG, "isScreenChanged")
        var changed = true
        lastConfiguration?.apply {
            val orientationChanged = orientation != configuration.orientation
            val densityDpiChanged = densityDpi != configuration.densityDpi
            val fontScaleChanged = fontScale != configuration.fontScale
            val widthDpChanged = screenWidthDp != configuration.screenWidthDp
            val heightDpChanged = screenHeightDp != configuration.screenHeightDp

            changed =
                orientationChanged || densityDpiChanged || fontScaleChanged ||
                        widthDpChanged || heightDpChanged
        }
        // The baseline is replaced on every call, so each call compares against the previous one.
        // The copy keeps later changes to the caller's object out of the baseline.
        lastConfiguration = Configuration(configuration)
        return changed
    }

    fun getDeleteDialogContent(context: Context, deviceId: String, deviceApp: DeviceApp): String {
        Logger2.debug(TAG, "getDeleteDialogContent")
        // This default text is returned when the device id is not found or its type has no
        // specific text.
        var content = context.getString(StringRes.delete_dialog_content_default)
        cardRepository.findDevice(deviceId)?.let { device ->
            content = when {
                (SMART_HOME_APP == deviceApp.packageName) -> {
                    val appName = AppUtils.getAppName(context, deviceApp.packageName)
                    context.getString(StringRes.delete_dialog_content_smart_home, appName)
                }

                else -> {
                    when (device.deviceType) {
                        DeviceType.PHONE,
                        DeviceType.PAD,
                        DeviceType.COMPUTER,
                        DeviceType.TV,
                        DeviceType.MACBOOK,
                        DeviceType.IMAC,
                        DeviceType.IPHONE -> {
                            context.getString(StringRes.delete_dialog_content_terminal)
                        }

                        DeviceType.HEADSET,
                        DeviceType.PENCIL,
                        DeviceType.BTDEVICE -> {
                            context.getString(StringRes.delete_dialog_content_accessory)
                        }

                        // A keyboard gets the pogo-pin text only when it supports pogo pin;
                        // otherwise it gets the accessory text.
                        DeviceType.KEYBOARD -> if (device.isSupportPogoPin) {
                            context.getString(StringRes.delete_dialog_content_pogo_keyboard)
                        } else {
                            context.getString(StringRes.delete_dialog_content_accessory)
                        }

                        DeviceType.BT_AIRPODS -> {
                            context.getString(StringRes.delete_dialog_content_airpods)
                        }

                        else -> {
                            context.getString(StringRes.delete_dialog_content_default)
                        }
                    }
                }
            }
        }

        return content
    }

    fun postCardMenuState(cardInfo: QuickCardDeviceData, deviceApp: DeviceApp) {
        cardMenuState.value = Pair(cardInfo, deviceApp)
    }

    fun isShowAddMenu(context: Context): Boolean {
        Logger2.debug(TAG, "isShowAddMenu")
        // The add menu is shown only when the device supports synergy.
        return DevicePropUtils.isSupportSynergy(context)
    }

    fun setAddMenuShown(added: Boolean) {
        // The flag is passed unchanged to the repository's loading state.
        cardRepository.setLoadingState(added)
    }

    fun onCardDeleted(card: String, resCode: Int = 0, resMsg: String = "") {
        // The delete statistic is sent only when both the device and its app config are found. A
        // missing delete method is reported as an empty name.
        viewModelScope.launch(Dispatchers.Default) {
            val toDel = cardRepository.findDevice(card)
            val detailApp = getDeviceApp(card)
            if (toDel != null && detailApp != null) {
                DeviceMainPageEvent.clickCardDeleteMenu(
                    toDel.deviceType.typeName, detailApp.delDeviceMethod?.name ?: "",
                    resCode, resMsg,
                )
            }
        }
    }

    fun onCardOrderChanged(data: QuickCardDeviceData?, orderIdList: List<String>) {
        // The order is saved even when data is null. Only the drag statistics depend on a dragged card.
        cardOrderManager.saveOrderList(orderIdList)
        data ?: return

        // The dragged card is matched by myDeviceId against the card's id. The order list is sent
        // as JSON, or as an empty string when serialization returns null.
        cardRepository.getDevices().firstOrNull { it.myDeviceId == data.id }?.let { targetDevice ->
            cardStatistics?.clickDragedCardItem(
                DragedCardBean(
                    JsonUtils.toJson2(orderIdList) ?:"",
                    targetDevice.deviceProductId,
                    targetDevice.deviceModelId)
            )
        }
    }

    fun onCardMenuShow(card: QuickCardDeviceData) {
        Logger2.debug(TAG, "onCardMenuShow")
        viewModelScope.launch(Dispatchers.Default) {
            // Reports the long press by device type; unknown ids report nothing.
            cardRepository.findDevice(card.id)?.let { device ->
                DeviceMainPageEvent.longPressedCard(device.deviceType.typeName)
            }
        }
    }

    fun dispatchCreate() {
        // Each lifecycle dispatch starts its own coroutine in viewModelScope for the DEVICE_CENTER
        // host. After the ViewModel is cleared, the scope is cancelled and these calls no longer
        // run.
        viewModelScope.launch {
            cardLifecycle.addCard(CardHost.DEVICE_CENTER)
        }
    }

    fun dispatchDestroy() {
        viewModelScope.launch {
            cardLifecycle.removeCard(CardHost.DEVICE_CENTER)
        }
    }

    fun dispatchPause() {
        viewModelScope.launch {
            cardLifecycle.hideCard(CardHost.DEVICE_CENTER)
        }
    }

    fun dispatchResume() {
        viewModelScope.launch {
            cardLifecycle.showCard(CardHost.DEVICE_CENTER)
        }
    }

    fun getEmptyCard(): QuickCardDeviceData {
        Logger2.debug(TAG, "getEmptyCard")
        // The empty card's id tells the UI whether the list is empty because of a network loss or
        // because there are no devices.
        val id = if (isNoNetwork()) {
            "network_lost_id"
        } else {
            "empty_id"
        }
        return QuickCardDeviceData.createEmpty(id)
    }

    fun getDevice(deviceId: String): Device? {
        return cardRepository.findDevice(deviceId)
    }

    fun getDeviceApp(deviceId: String): DeviceApp? {
        Logger2.debug(TAG, "getDeviceApp")
        // Returns null when the device is unknown or when no app config exists for its package.
        return cardRepository.findDevice(deviceId)?.let {
            appProvider.findDeviceApp(it.deviceAppPackage)
        }
    }

    private fun uploadDeviceNum(deviceList: List<QuickCardDeviceData>) {
        Logger2.debug(TAG, "uploadDeviceNum")
        val currentNum = deviceList.size
        // For successive sizes 3, 3 and 5, only the first and third emissions send a report.
        if (lastDeviceNum == null || currentNum != lastDeviceNum) {
            DeviceMainPageEvent.uploadDeviceNumTypeName(deviceList)
            lastDeviceNum = currentNum
        }
    }

    fun onUserAuthorized() {
        Logger2.info(TAG, "onUserAuthorized, notify all visible cards")
        // Every visible card is notified on the IO dispatcher after the user grants authorization.
        viewModelScope.launch(Dispatchers.IO) {
            authorizationHandler.notifyAllVisibleCards()
        }
    }

    override fun onCleared() {
        super.onCleared()
        Logger2.debug(TAG, "onCleared")
    }

    private fun getThrottleDelay(size: Int): Long {
        // Three or fewer cards give a delay of 300 and four or more give 600, so larger lists
        // update less often.
        return if (size <= 3) 300 else 600
    }

    companion object {
        private const val TAG = "DeviceHomeViewModel"
        private const val TABLE_DOWNLOAD = 1
        private const val TABLE_DEL = 2
        /**
         * Compared with the DeviceApp package name to choose the smart-home delete text.
         */
        private const val SMART_HOME_APP = "com.heytap.smarthome"
    }
}
