/*
 * Serves one lite card instance to its host. Each callback cuts the instance id down to a widget
 * code and uses that code to find the bound device, host id and card type. generateCardJson builds
 * the card data: getCode picks a status, a message is chosen by host, and the status or the device
 * is wrapped in a LiteCardInfo and returned as JSON. getUpdateCardBundle stores that JSON in
 * tmpCardInfo, and onCardEvent compares against it to skip unchanged device updates; clicks go
 * through jumpToPanel, which opens a panel or plugin by device type and reports the click. Create
 * reports card exposure for every host and subscribe for hosts other than the lock screen, and
 * create and update also refresh smart home devices on a background scope.
 */
package com.oplus.mydevices.remotecards.litecardwidget

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import app.core.AddressMasker
import app.core.AppUtils
import app.core.CardActions
import app.core.CardEventDispatcher
import app.core.LiteCardInfo
import app.core.CardStateChecker
import app.core.CardProcessSpImpl
import app.core.CardRepository
import app.core.CardSettingsActionApi
import app.core.ComponentUtils
import app.core.DarkModeUtils
import app.core.Device
import app.core.SmartHomeManagerApi
import app.core.JsonUtils
import app.core.Logger2
import app.core.StringRes
import app.core.UriBitmapUtils
import app.core.WidgetConstants
import com.heytap.mydevices.common.utils.FlavorUtils
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.case_.RemoteCardEvent
import com.heytap.mydevices.statistics.guide.BlueStatistics
import com.oplus.cardwidget.util.getCardId
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import com.oplus.mydevices.remotecards.utils.CardsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.brivirel.litecard.CardWidget
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

class LiteCardWidget(context: Context) : CardWidget(
    context,
), KoinComponent {

    companion object {
        private const val TAG = "LiteCardWidget"

        /**
         * Status codes from getCode, carried into LiteCardInfo. When a device is found the code is
         * still ERROR_DEVICE_NOT_FOUND, and generateDeviceInfo then ignores it unless it is
         * ERROR_DEVICE_NO_AGREE.
         */
        private const val ERROR_DEVICE_NOT_FOUND = 1
        private const val ERROR_DEVICE_NOT_BINDING = 2
        private const val ERROR_DEVICE_NO_DEVICE = 3
        private const val ERROR_DEVICE_NO_AGREE = 8
        const val HALF_SCREEN_PANEL = 6
        const val FULL_SCREEN_PANEL = 7
        /**
         * Least gap in milliseconds of elapsedRealtime between two accepted startPanel clicks,
         * checked against lastCallTime in onCardEvent.
         */
        private const val MIN_CALL_INTERVAL = 300L

        /**
         * Number of '&'-separated parts of instanceId that getWidgetCode keeps.
         */
        private const val WIDGET_CODE_LENGTH = 3
    }

    // 服务注入
    private val remoteCardsAction: RemoteCardsAction by inject()
    /**
     * Koin resolves each injected service lazily, on its first use in a callback.
     */
    private val cardsManagerUsecase: CardRepository by inject()
    private val cardsLifecycleManagerUsecase: CardActions by inject()
    private val cardEventDispatcher: CardEventDispatcher by inject()
    private val settingsAction: CardSettingsActionApi by inject()
    private val smartHomeManager: SmartHomeManagerApi by inject()

    /**
     * Set on the first onCardCreate of this object and used only to tag the card data log; 0 means
     * no create has run yet.
     */
    private var createTime = 0L
    /**
     * Last card JSON given to the host. getUpdateCardBundle and accepted DeviceUpdate events write
     * it, and its text is compared with a fresh build to drop unchanged updates.
     */
    private var tmpCardInfo = JSONObject()
    /**
     * elapsedRealtime of the last accepted startPanel click; jumpToPanel also moves it for normal
     * devices. It starts at 0, so the first click passes once uptime exceeds 300 ms.
     */
    private var lastCallTime = 0L

    /**
     * Passed to CardStateChecker.isStateSuppressed in getCode, which decides the no-agree state
     * outside domestic builds.
     */
    private var cardProcessSpImpl =
        CardProcessSpImpl(CardsApplication.getAppContext())
    private val blueStatistics: BlueStatistics? by lazy { Statistics.create(BlueStatistics::class.java) }
    /**
     * IO scope for smart home calls. The SupervisorJob keeps one failed launch from cancelling the
     * scope for later launches.
     */
    private val workScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 从实体提取卡片信息
     */
    private fun getUpdateCardBundle(cardInfoJson: Bundle, retryTimes: Int = 1): Bundle {
        // Overwrites the cached JSON, so a later DeviceUpdate event is compared with what was just
        // returned to the host.
        tmpCardInfo = generateCardJson(cardInfoJson, retryTimes)

        return Bundle().apply {
            putInt("code", 0)
            putString("message", "success")
            putString("data", tmpCardInfo.toString())
        }
    }

    /**
     * Only the language code "my" counts; the result goes into the card JSON as isBigLang.
     */
    private fun checkIsBigSizeLanguage(): Boolean {
        val isMyanmar = Locale.getDefault().language == "my" // 缅甸
        return isMyanmar
    }

    /**
     * 生成要更新的JSON条目集
     */
    private fun generateCardJson(cardInfo: Bundle, retryTimes: Int): JSONObject {
        val widgetConstants = WidgetConstants.instance
        val widgetCode = getWidgetCode()

        // Read once, before the wait loop below, so the loop only delays the card list check in
        // getCode and never refreshes this id.
        var currentDeviceId = remoteCardsAction.getCurrentDeviceId(widgetCode)
        var device: Device? = null

        // Waits for the card list to fill: up to retryTimes checks, with a 100 ms sleep between
        // checks but none after the last. A retryTimes of 3 blocks at most 200 ms, and 1 never
        // sleeps. The loop keeps no result, since getCode reads the list again.
        for (attempt in 0 until retryTimes) {
            if (cardsManagerUsecase.getCardList().isEmpty()) {
                if (attempt < retryTimes - 1) {
                    Logger2.forest.debugWithTag(TAG, "Device is null on attempt ${attempt + 1}, waiting 0.5 second")
                    Thread.sleep(100)
                } else {
                    Logger2.forest.debugWithTag(TAG, "Device is null on last attempt ${attempt + 1}, no waiting")
                }
            } else {
                Logger2.forest.debugWithTag(TAG, "Successfully got device on attempt ${attempt + 1}")
                break
            }
        }

        // An id found in settingsAction.removedList leaves device null, so the card shows the
        // error texts even though the id is bound.
        currentDeviceId?.let {
            Logger2.forest.debugWithTag(TAG, "device： ${currentDeviceId}")
            if (!settingsAction.removedList.contains(it)) {
                device = remoteCardsAction.getDeviceById(it)
            }
        }
        val errorCode = getCode(currentDeviceId)
        // The message is built even when a device was found, but in that case generateDeviceInfo
        // drops it. For codes 2 and 1 the lock screen text also depends on whether the card type
        // is code100773.
        val errorMsg = when (errorCode) {
            ERROR_DEVICE_NOT_BINDING, ERROR_DEVICE_NOT_FOUND -> {
                // A host id equal to lockScreenHostId is the lock screen host, the same mapping
                // jumpToPanel uses, so it gets its own texts.
                if (getHostId(widgetCode) != widgetConstants.lockScreenHostId) {
                    context.getString(StringRes.defaultDeviceText)
                } else {
                    if (getCardType(widgetCode) == widgetConstants.code100773) {
                        context.resources.getString(StringRes.liteCardText)
                    } else {
                        context.resources.getString(StringRes.otherHostText)
                    }
                }

            }
            ERROR_DEVICE_NO_AGREE -> {
                if (getHostId(widgetCode) != widgetConstants.lockScreenHostId) {
                    context.resources.getString(StringRes.noAgreeOtherHostText)
                } else {
                    context.getString(StringRes.lockScreenPlaceholder)
                }
            }
            ERROR_DEVICE_NO_DEVICE -> {
                if (getHostId(widgetCode) != widgetConstants.lockScreenHostId) {
                    context.getString(StringRes.noDeviceText)
                } else {
                    context.getString(StringRes.lockScreenPlaceholder)
                }
            }
            else -> context.getString(StringRes.defaultDeviceText)
        }

        // LiteCardInfo is serialized by JsonUtils and parsed back into a JSONObject, so that extra
        // keys can be added to it.
        val cardInfoJson = JsonUtils.toJson2(generateDeviceInfo(errorCode, widgetCode, errorMsg, device))
        val jsonObject = JSONObject(cardInfoJson)
        // Added after serialization, so it is not part of LiteCardInfo.
        jsonObject.put("isBigLang", checkIsBigSizeLanguage())
        // 创建副本用于日志（不污染原始数据）
        val logJson = JSONObject(jsonObject.toString())
        // Only the name is masked, and only in the log copy; the returned JSON keeps the plain
        // name for the card.
        if (logJson.has("name")) {
            val name = logJson.getString("name")
            logJson.put("name", AddressMasker.mask(name))
        }
        Logger2.forest.infoWithTag(TAG, "createTime $createTime get bind device: ${logJson}")

        return jsonObject
    }

    /**
     * 卡片信息集合
     */
    private fun generateDeviceInfo(
        errorCode: Int,
        widgetCode: String,
        errorMsg: String,
        device: Device?,
    ): LiteCardInfo {
        // The no-agree state outranks a found device, so the card shows the agreement texts
        // instead of the device. Otherwise a device gives the device form, and every other case
        // gives the error form with an empty agreement text.
        val cardInfo = when {
            errorCode == ERROR_DEVICE_NO_AGREE -> {
                // 协议数据
                val agreeMsg = context.resources.getString(StringRes.agreeMessageText)
                LiteCardInfo(
                    errorCode,
                    widgetCode,
                    DarkModeUtils.isDarkMode(context),
                    errorMsg,
                    agreeMsg
                )
            }
            device != null -> {
                LiteCardInfo(device, widgetCode, DarkModeUtils.isDarkMode(context))
            }
            else -> {
                LiteCardInfo(
                    errorCode,
                    widgetCode,
                    DarkModeUtils.isDarkMode(context),
                    errorMsg,
                    ""
                )
            }
        }
        return cardInfo
    }

    /**
     * 卡片信息状态码
     */
    private fun getCode(currentDeviceId: String?): Int {
        // The first match wins. Outside domestic builds, an unsuppressed state gives 8 before the
        // card list is checked. Then an empty card list gives 3, no bound id gives 2, and any
        // other case, a found device included, gives 1.
        val errorCode = when {
            (!FlavorUtils.isDomestic() && !CardStateChecker.isStateSuppressed(cardProcessSpImpl))
                -> ERROR_DEVICE_NO_AGREE
            cardsManagerUsecase.getCardList().isEmpty() -> ERROR_DEVICE_NO_DEVICE
            currentDeviceId == null -> ERROR_DEVICE_NOT_BINDING
            else -> ERROR_DEVICE_NOT_FOUND
        }
        return errorCode
    }

    override fun onCardCreate(cardInfo: Bundle): Bundle {
        Logger2.forest.debugWithTag(TAG, "host onCreateCard $cardInfo")
        val widgetCode = getWidgetCode()
        // 记录创建时间（仅首次有效）
        if (createTime.toInt() == 0) {
            createTime = SystemClock.elapsedRealtime()
        }

        // 处理订阅卡片生命周期
        try {
            // A failed exposure report is logged and swallowed, so the host still gets the card
            // data below.
            cardsLifecycleManagerUsecase.onCardExpose(widgetCode, CardsUtils.getHostTypeCode(widgetCode))
        } catch (e: Exception) {
            Logger2.forest.errorWithTag(TAG, "Unexpected error during card subscription", e)
        }

        handleSmartHomeDevice(widgetCode)
        // Uses the default of a single card list check, unlike onCardUpdate, which allows three.
        return getUpdateCardBundle(cardInfo)
    }

    private fun getWidgetCode(): String {
        // Example: instanceId "a&b&c&d" gives "a&b&c". An id with fewer parts is kept as it is,
        // and a null instanceId gives an empty code.
        return instanceId?.split("&")?.take(WIDGET_CODE_LENGTH)?.joinToString("&") ?: ""
    }

    private fun handleSmartHomeDevice(widgetCode: String) {
        val deviceId = remoteCardsAction.getCurrentDeviceId(widgetCode)
        val device = deviceId?.let { remoteCardsAction.getDeviceById(it) }
        // Only a bound device that supports smart home, with the network available, is refreshed;
        // every other case returns without doing any work.
        if (device == null || !device.isSupportSmartHomeDevice) return
        if (!NetworkMonitorWrapper.isNetworkAvailable(context)) return
        // Runs on workScope, off the calling thread: resumes the card for this host id as a
        // string, then pauses it, both with the same one-device list.
        workScope.launch {
            val devices = listOf(device)
            smartHomeManager.resumeCards(
                devices,
                getHostId(widgetCode).toString()
            )
            smartHomeManager.pauseCards(devices)
        }
    }

    /**
     * 卡片销毁
     */
    override fun onCardDestroy() {
        Logger2.forest.debugWithTag(TAG, "host onDestroyCard")
    }

    /**
     * 卡片事件
     */
    override fun onCardEvent(eventInfo: Bundle): Bundle {
        Logger2.forest.debugWithTag(TAG, "host onCardEvent=$eventInfo")
        val widgetCode = getWidgetCode()
        val currentDeviceId = remoteCardsAction.getCurrentDeviceId(widgetCode)
        val device = currentDeviceId?.let { remoteCardsAction.getDeviceById(it) }
        val widgetConstants = WidgetConstants.instance
        val cardType = getCardType(widgetCode)
        // The card type picks the spec reported with clicks; any type not listed falls back to
        // SMALL.
        val cardSpec = when (cardType) {
            widgetConstants.code1007732 -> CardSpec.MINI_DESK_CARD
            widgetConstants.code100773 -> CardSpec.LITE_CARD
            widgetConstants.code100774 -> CardSpec.MICRO_CARD
            else -> CardSpec.SMALL
        }

        // The event string is JSON whose params.event holds the action name. A bundle with no
        // "event" key skips all handling and still returns success.
        eventInfo.getString("event")?.let { event ->
            JSONObject(event).optJSONObject("params").getString("event").let {
                when (it) {
                    "com.oplus.oplus.DeviceUpdate" -> {
                        // Rebuilt with one card list check and compared with tmpCardInfo by full
                        // JSON text, so a change in device fields, dark mode or isBigLang calls
                        // updateCard, while unchanged data returns early.
                        val newCardInfo = generateCardJson(eventInfo, 1)
                        if (tmpCardInfo.toString() == newCardInfo.toString()) {
                            Logger2.forest.debugWithTag(TAG, "ignore same card widget")
                            return Bundle().apply {
                                putInt("code", 0)
                                putString("message", "success")
                            }
                        }
                        Logger2.forest.debugWithTag(TAG, "aaaa $tmpCardInfo $newCardInfo")

                        tmpCardInfo = newCardInfo
                        Logger2.forest.debugWithTag(TAG, "update card widget")
                        updateCard(tmpCardInfo, true)
                    }
                    "com.oplus.mydevices.startPanel" -> {
                        val currentTime = SystemClock.elapsedRealtime()
                        // Debounce example: with lastCallTime at 1000, a click at 1200 is 200 ms
                        // later and is dropped, while one at 1301 is 301 ms later and opens the
                        // panel. A dropped click leaves lastCallTime where it was.
                        if (currentTime - lastCallTime > MIN_CALL_INTERVAL) {
                            Logger2.forest.infoWithTag(TAG, "click card to startPanel widgetCode = $widgetCode")
                            lastCallTime = currentTime
                            jumpToPanel(device, cardSpec, getHostId(widgetCode))
                        } else {
                            Logger2.forest.debugWithTag(TAG, "click too quickly, not allow to startPanel")
                        }
                    }
                    "com.oplus.mydevices.clickCardSetting" -> {
                        Logger2.forest.debugWithTag(TAG, "click card setting,widget=$widgetCode")
                        CardsUtils.openQuickCardSettings(widgetCode)
                    }
                    else -> Logger2.forest.debugWithTag(TAG, "unknown event=$widgetCode")
                }
            }
        }

        // Every handled or unknown event ends with this success bundle; only an unchanged device
        // update returns earlier.
        return Bundle().apply {
            putInt("code", 0)
            putString("message", "success")
        }
    }

    /**
     * 启动插件
     */
    private fun jumpToPanel(device: Device?, cardSpec: CardSpec, hoiId: Int) {
        // 根据设备类型启动插件
        var cardHost = CardHost.LAUNCHER

        val widgetConstants = WidgetConstants.instance
        // A host id other than the three known ones leaves cardHost at LAUNCHER.
        when (hoiId) {
            widgetConstants.lockScreenHostId -> {
                cardHost = CardHost.LOCK_SCREEN
            }
            widgetConstants.launcherHostId -> {
                cardHost = CardHost.LAUNCHER
            }
            widgetConstants.assistantHostId -> {
                cardHost = CardHost.ASSISTANT
            }
        }

        // Normal device types open a synergy jump or the details panel, the three smart home types
        // go to jumpToSmartHome, and OTHER, Empty or no device only log.
        when (device?.deviceType) {
            DeviceType.TV,
            DeviceType.WRISTBAND,
            DeviceType.HEADSET,
            DeviceType.COMPUTER,
            DeviceType.MACBOOK,
            DeviceType.IMAC,
            DeviceType.PAD,
            DeviceType.CAR,
            DeviceType.PENCIL,
            DeviceType.PHONE,
            DeviceType.IPHONE,
            DeviceType.KEYBOARD,
            DeviceType.BTDEVICE,
            DeviceType.BT_AIRPODS,
            DeviceType.BT_HEADSET,
            DeviceType.BT_SPEAKER,
            DeviceType.WATCH,
            -> {
                val current = SystemClock.elapsedRealtime()
                Logger2.forest.debugWithTag(TAG, "click normal device $current")
                // Moves the debounce mark to this moment, just after the mark onCardEvent set for
                // the same click.
                lastCallTime = current

                // A synergy device goes through the card event dispatcher with a JUMP op carrying
                // its device id; any other device opens the details panel directly.
                if (device.isSynergyDevice) {
                    val args = Bundle().apply {
                        val deviceId = device.myDeviceId
                        putString("com.oplus.cardparser.params.deviceId", deviceId)
                    }
                    cardEventDispatcher.dispatch(
                        context,
                        "com.oplus.cardparser.op.JUMP",
                        args,
                        cardHost,
                        cardSpec,
                        device,
                    )
                } else {
                    CardsUtils.openDeviceDetailsPanel(context, device)
                }
            }
            DeviceType.AIR_CONDITIONER,
            DeviceType.CAMERA,
            DeviceType.LAMP,
            -> run {
                jumpToSmartHome(device, cardHost)
            }
            DeviceType.OTHER,
            DeviceType.Empty,
            null,
            -> {
                Logger2.forest.logWithTag(TAG, "error deviceType, not allow to startPanel")
            }

            else -> {
            }
        }

        // The click is reported on every branch, with an empty device list when there is no
        // device.
        val addressList = if (device != null) {
            listOf(device)
        } else {
            emptyList()
        }
        RemoteCardEvent.cardsClicked(cardSpec, cardHost, addressList,"1")
    }

    /**
     * 跳转至智能家居插件
     */
    private fun jumpToSmartHome(device: Device, cardHost: CardHost) {
        // The statistics event, navigation and click report all run before the URI check, so they
        // happen even when the device has no detail URI.
        blueStatistics?.clickDetails(mapOf("click_type" to "from_devicePlugin"))
        CardsUtils.navigateToDeviceDetails(context, cardHost, device)
        remoteCardsAction.reportCardClick(device, "1", "0&0&0", "")

        val deviceDetailUri = device.deviceDetailUri
        if (deviceDetailUri.isNullOrBlank()) {
            Logger2.forest.logInfoWithTag(TAG, "click Smart Home empty uri ")
            return
        }
        // With a detail URI, this also opens it through ACTION_VIEW, limited to the device's app
        // package and tagged with the control center host and this app's version code.
        Intent(Intent.ACTION_VIEW).apply {
            setPackage(device.deviceAppPackage)
            flags = getDetailFlags()
            data = UriBitmapUtils.parseUri(deviceDetailUri)
            putExtra("card_jump_location", CardHost.CTRL_CENTER.host)
            putExtra("jump_bridge_from_where", "8009".toInt())
            putExtra("center_controller_version", AppUtils.getMyDevicesVersionCode(context).toInt())
        }.also { intent ->
            ComponentUtils.startActivitySafe(context, intent)
            Logger2.forest.infoWithTag(TAG, "click Smart Home: deviceType=${device.deviceType} ")
        }
    }

    /**
     * NEW_TASK lets the activity start from a context that is not an Activity. CLEAR_TASK, which
     * only takes effect together with NEW_TASK, clears the target's existing task first.
     */
    private fun getDetailFlags() = (Intent.FLAG_ACTIVITY_SINGLE_TOP
            or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    override fun onCardSubscribe(bundle: Bundle): Bundle {
        Logger2.forest.debugWithTag(TAG , "host onSubscribe $instanceId")
        val widgetCode = getWidgetCode()
        // A lock screen host gets no exposure report on subscribe, whereas onCardCreate reports
        // for every host.
        if (getHostId(widgetCode) != WidgetConstants.instance.lockScreenHostId) {
            try {
                cardsLifecycleManagerUsecase.onCardExpose(widgetCode, CardsUtils.getHostTypeCode(widgetCode))
            } catch (e: Exception) {
                Logger2.forest.errorWithTag(TAG, "Unexpected error during card subscription", e)
            }
        }
        return Bundle().apply {
            putInt("code", 0)
            putString("message", "success")
        }
    }

    override fun onCardUnsubscribe(bundle: Bundle): Bundle {
        Logger2.forest.debugWithTag(TAG, "host onUnsubscribe $instanceId")
        val widgetCode = getWidgetCode()
        // Mirrors onCardSubscribe: a host other than the lock screen reports onCardAction on
        // unsubscribe, and a failure is only logged.
        if (getHostId(widgetCode) != WidgetConstants.instance.lockScreenHostId) {
            try {
                cardsLifecycleManagerUsecase.onCardAction(widgetCode, CardsUtils.getHostTypeCode(widgetCode))
            } catch (e: Exception) {
                Logger2.forest.errorWithTag(TAG, "Unexpected error during card subscription", e)
            }
        }
        return Bundle().apply {
            putInt("code", 0)
            putString("message", "success")
        }
    }

    override fun onCardUpdate(cardInfoBundle: Bundle): Bundle {
        Logger2.forest.debugWithTag(TAG, "host onUpdateCard $cardInfoBundle")
        val widgetCode = getWidgetCode()
        handleSmartHomeDevice(widgetCode)
        // Preview cards, whose card id equals previewCardId, get no data. The smart home refresh
        // above has already run for them.
        return if (getCardId(widgetCode) == WidgetConstants.instance.previewCardId) {
            Logger2.forest.debugWithTag(TAG, "ignore preview widget")
            Bundle().apply {
                putInt("code", 0)
                putString("message", "success")
            }
        } else {
            // Allows three card list checks, blocking up to 200 ms while the list stays empty.
            getUpdateCardBundle(cardInfoBundle, 3)
        }
    }
}
