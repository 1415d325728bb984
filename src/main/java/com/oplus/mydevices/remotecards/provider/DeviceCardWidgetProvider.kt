/*
 * Receives card-widget calls and lifecycle callbacks from the card framework and routes them to
 * the device layer. Each call goes through call(), which hands it to processCall(). processCall
 * picks the target device and the host and spec codes from the extras, then branches on the method
 * string to shortcut, status, refresh, navigation, intent-launch, toast or panel handling,
 * recording a click event as it goes. The lifecycle overrides each turn a widget code into a host
 * code and forward both to the injected CardActions. The only mutable state is the timestamp that
 * throttles panel opening.
 */
package com.oplus.mydevices.remotecards.provider

import app.core.CardActions
import app.core.CardEventDispatcher
import app.core.CarStatusParser
import app.core.Device
import app.core.Logger2
import app.core.ComponentUtils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.Toast

import com.heytap.mydevices.core.persist.UnifiedEntranceAdapter
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.case_.RemoteCardEvent
import com.heytap.mydevices.statistics.guide.BlueStatistics
import com.oplus.cardwidget.serviceLayer.AppCardWidgetProvider
import com.oplus.mydevices.domain.entities.cards.Shortcut
import com.oplus.mydevices.domain.entities.device.CarState
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import com.oplus.mydevices.remotecards.utils.CardsUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

/**
 * Every override catches its own exceptions and logs them, so a failure in the device layer never
 * propagates back into the card framework.
 */
class DeviceCardWidgetProvider : AppCardWidgetProvider() {
    companion object {
        private const val TAG = "DeviceCardWidgetProvider"
        private const val DEVICE_CALL_PREFIX = "devicecall"
        private const val ITEM_NAME = "name"
        private const val ITEM_VALUE = "value"
        private const val MIN_CALL_INTERVAL = 300L
        /**
         * Fallback widget code returned by getBindDevice when the extras carry no widgetCode
         * entry.
         */
        private const val DEFAULT_WIDGET_CODE = "0&0&0"
        /**
         * The public METHOD_ values are the method strings compared against in processCall; a call
         * whose method matches none of them and is not a dispatcher event is ignored.
         */
        const val METHOD_CLICK_STATE_BUTTON = "com.oplus.mydevices.clickStateButton"
        const val METHOD_CLICK_SINGLE_SHORTCUT = "com.oplus.mydevices.clickSingleShortcut"
        const val METHOD_CLICK_BIND_CARD = "com.oplus.mydevices.clickBindCard"
        const val METHOD_CLICK_REMOTE_CARD = "com.oplus.mydevices.clickRemoteCard"
        const val METHOD_CLICK_REFRESH = "com.oplus.mydevices.clickStateRefreshButton"
        const val METHOD_CAR_VERIFY = "com.oplus.carlink.CarVerify"
        const val METHOD_TV_CALL_START_ACTIVITY = "optv.startActivity"
        const val METHOD_SHOW_TOAST = "deviceShowToast"
        private const val KEY_VERIFY_INTENT = "verifyIntent"
        private const val KEY_TV_INTENT = "tvIntent"
        private const val KEY_TOAST_MSG = "toastMsg"
        const val WIDGETCODE = "widgetCode"
    }

    /**
     * Koin's inject resolves these lazily, so nothing is looked up until the first call or
     * lifecycle callback uses it.
     */
    private val remoteCardsAction: RemoteCardsAction by inject()
    private val cardsLifecycleManagerUsecase: CardActions by inject()
    private val cardEventDispatcher: CardEventDispatcher by inject()
    /**
     * Every use goes through a safe call, so a null result from Statistics.create just skips the
     * statistics call.
     */
    private val blueStatistics by lazy { Statistics.create(BlueStatistics::class.java) }

    /**
     * Elapsed-realtime timestamp of the last accepted startPanel call; it is read and written only
     * by that branch.
     */
    private var lastCallTime: Long = 0
    override fun getCardLayoutName(widgetCode: String): String {
        return remoteCardsAction.getLayoutName(widgetCode)
    }

    /**
     * Looks up the device bound to the widget code stored under WIDGETCODE. The first element
     * falls back to DEFAULT_WIDGET_CODE when the code is missing, while the device stays null, so
     * callers can always report a widget code.
     */
    private fun getBindDevice(bundle: Bundle?): Pair<String, Device?> {
        val widgetCode = bundle?.getString(WIDGETCODE)
        val bindDevice = widgetCode?.let { remoteCardsAction.getCurrentDevice(it) }
        Logger2.infoWithTag(
            TAG,
            "get bind device: $widgetCode, ${bindDevice?.deviceModelId}"
        )
        return (widgetCode ?: DEFAULT_WIDGET_CODE) to bindDevice
    }

    private fun processCall(method: String, arg: String?, extras: Bundle?) {
        Logger2.infoWithTag(TAG, "call=$method, $arg")
        // the device id may be passed as a String or as an Int
        val sysDeviceId = if (extras != null && extras.containsKey("com.oplus.cardparser.params.deviceId")) {
            extras.getString(
                "com.oplus.cardparser.params.deviceId"
            ) ?: extras.getInt(
                "com.oplus.cardparser.params.deviceId"
            ).toString()
        } else {
            null
        }
        // An explicit device id in the extras takes priority; only when it is absent is the device
        // bound to the widget code used.
        val cardsDevice: Device? = if (sysDeviceId != null) {
            remoteCardsAction.getDeviceById(sysDeviceId)
        } else {
            getBindDevice(extras).second
        }
        // getInt returns 0 for a missing key, so these codes are null only when extras itself is
        // null; CardHost.OTHER and CardSpec.OTHER are used only in that case.
        val cardHostCode = extras?.getInt("com.oplus.cardparser.params.host")
        val hostInfo = if (null != cardHostCode) CardHost.from(cardHostCode) else CardHost.OTHER
        val cardSpecCode = extras?.getInt("com.oplus.cardparser.params.cardSpec")
        val cardSpecInfo =
            if (null != cardSpecCode) CardSpec.from(cardSpecCode) else CardSpec.OTHER
        // Branch order matters: the prefix test runs before the exact-match tests, and the
        // dispatcher check comes after all fixed methods, so a method that matches several
        // branches is handled by the first one.
        if (method.startsWith(DEVICE_CALL_PREFIX)) {
            val itemName = extras?.getString(ITEM_NAME)
            val itemValue = extras?.getString(ITEM_VALUE)
            Logger2.debugWithTag(TAG, "click name: $itemName")
            val widgetCode = getBindDevice(extras).first
            // A device without shortcuts ends the call before any event is recorded.
            if (cardsDevice == null || cardsDevice.deviceShortCuts.isNullOrEmpty()) {
                Logger2.infoWithTag(TAG, "shortcut is empty.")
                return
            }
            // Shortcuts are matched by exact name against the "name" extra; with no match nothing
            // is launched or reported.
            val shortcut: Shortcut? =
                cardsDevice.deviceShortCuts?.find { shortcut ->
                    shortcut.shortcutName == itemName
                }
            shortcut?.let {
                CardsUtils.onShortcutClick(
                    context,
                    hostInfo,
                    it,
                    cardsDevice.deviceAppPackage,
                    itemValue
                )
                RemoteCardEvent.cardsClicked(cardSpecInfo, hostInfo, listOf(cardsDevice), "2")
                // When the "value" extra is missing, the reported value is the negated state. For
                // example, state 1 reports "false", and state 0 or any other state reports "true".
                remoteCardsAction.reportCardClick(
                    cardsDevice, "2", widgetCode,
                    it.componentExtra ?: "",
                    itemValue ?: (!(it.state == 1))
                        .toString()
                )
            }
        } else if (method == METHOD_CLICK_STATE_BUTTON) {
            //处理设备状态按钮点击
            val carState: CarState? =
                if (cardsDevice == null) null else CarStatusParser.getCarStatusInfo(cardsDevice)?.state
            // Both a device and a parsed car state are needed; otherwise the click records
            // nothing.
            if (cardsDevice != null && carState != null) {
                CardsUtils.onCarStateClick(
                    context,
                    hostInfo,
                    cardsDevice.deviceAppPackage,
                    carState
                )
                RemoteCardEvent.cardsClicked(cardSpecInfo, hostInfo, listOf(cardsDevice), "3")
            }
        } else if (method == METHOD_CLICK_BIND_CARD) {
            //处理设备卡片点击
            Logger2.infoWithTag(TAG, "click METHOD_CLICK_BIND_CARD")
            blueStatistics?.clickDetails(
                mapOf(
                    "click_type" to "from_devicePlugin"
                )
            )
            // Only the widget code is taken from getBindDevice here; the device itself may have
            // come from the explicit id.
            val widgetCode = getBindDevice(extras).first
            cardsDevice?.let {
                CardsUtils.navigateToDeviceDetails(context, hostInfo, it)
                RemoteCardEvent.cardsClicked(cardSpecInfo, hostInfo, listOf(it), "3")
                // The detail-card click is reported with code "1" and an empty extra, unlike
                // shortcut clicks, which use "2".
                remoteCardsAction.reportCardClick(it, "1", widgetCode, "")
            }
        } else if (method == METHOD_CLICK_SINGLE_SHORTCUT) {
            //如果只有一个功能按钮，处理一个功能按钮点击
            val widgetCode = getBindDevice(extras).first
            // Only the first shortcut that supports home-card display is used; if none does, the
            // click is dropped.
            val shortcut: Shortcut? =
                cardsDevice?.deviceShortCuts?.run {
                    firstOrNull { it.isSupportShowOnHomeCards() }
                }
            if (cardsDevice != null && shortcut != null) {
                CardsUtils.onShortcutClick(
                    context, hostInfo, shortcut, cardsDevice.deviceAppPackage
                )
                RemoteCardEvent.cardsClicked(cardSpecInfo, hostInfo, listOf(cardsDevice), "2")
                // Reports the negated shortcut state, the same as the named-shortcut branch when
                // it has no "value" extra.
                remoteCardsAction.reportCardClick(
                    cardsDevice, "2", widgetCode,
                    shortcut.componentExtra ?: "",
                    (!(shortcut.state == 1))
                        .toString()
                )
            }
        } else if (method == METHOD_CLICK_REMOTE_CARD) {
            // Only records the click; with no resolvable device the event is sent with an empty
            // list.
            val entrance = cardsDevice?.let { listOf(it) } ?: emptyList()
            RemoteCardEvent.cardsClicked(cardSpecInfo, hostInfo, entrance, "1");
        } else if (method == METHOD_CLICK_REFRESH) {
            //处理刷新按钮点击
            Logger2.infoWithTag(TAG, "resume device for refresh.")
            cardsDevice?.let {
                remoteCardsAction.onRefreshCard(it)
                RemoteCardEvent.cardsClicked(cardSpecInfo, hostInfo, listOf(it), "3");
            }
        } else if (method == METHOD_CAR_VERIFY) {
            // The Intent comes from caller extras, so it is passed through restrictCallerIntent
            // before being started; a null result is still handed to startActivitySafe.
            val intent: Intent? = extras?.getParcelable<Intent>(KEY_VERIFY_INTENT) as? Intent
            context?.let { ComponentUtils.handleControlCenterApp(it) }
            context?.let { ComponentUtils.startActivitySafe(it, restrictCallerIntent(it, intent)) }
        } else if (method == METHOD_TV_CALL_START_ACTIVITY) {
            val intent: Intent? = extras?.getParcelable<Intent>(KEY_TV_INTENT) as? Intent
            context?.let { ComponentUtils.handleControlCenterApp(it) }
            context?.let { ComponentUtils.startActivitySafe(it, restrictCallerIntent(it, intent)) }
        } else if (method == METHOD_SHOW_TOAST) {
            val msg: String? = extras?.getString(KEY_TOAST_MSG)
            // Toasts need a thread with a Looper, and provider calls arrive on a binder thread, so
            // the toast is posted to the Main dispatcher.
            msg?.let { CoroutineScope(Dispatchers.Main).launch { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() } }
        }else if (cardEventDispatcher.isCardEvent(method)) {
            context?.let {
               cardEventDispatcher.dispatch(it, method, extras, hostInfo,cardSpecInfo,cardsDevice)
            }
        } else if (method == "com.oplus.mydevices.clickCardSetting") {
            // This branch reads the widget code from "key_widget_code", not from the WIDGETCODE
            // key used by getBindDevice.
            val widgetCode: String? = extras?.getString("key_widget_code")
            Logger2.debugWithTag(TAG, "click card setting,widget=$widgetCode")
            widgetCode?.let { CardsUtils.openCardSettings(it) }
        } else if (method == "com.oplus.mydevices.startPanel") {
            val now = SystemClock.elapsedRealtime()
            // Throttles repeated taps. For example, with lastCallTime at 1000 a call at 1250 gives
            // 250, which is not above 300, so it is rejected; a call at 1301 gives 301 and passes.
            // lastCallTime is updated only on accepted calls.
            if (now - lastCallTime > MIN_CALL_INTERVAL) {
                Logger2.infoWithTag(TAG, "click card to startPanel host = $hostInfo")
                lastCallTime = now
                CardsUtils.openDeviceDetailsPanel(context, cardsDevice)
                // listOfNotNull sends an empty list when no device was resolved, so the event is
                // still recorded.
                RemoteCardEvent.cardsClicked(cardSpecInfo, hostInfo, listOfNotNull(cardsDevice), "1")
                // Each known host gets its own click_type tag, and every other host is tagged
                // "other".
                when (hostInfo) {
                    CardHost.LAUNCHER -> {
                        blueStatistics?.clickDetails(
                            mapOf(
                                "click_type" to "form_launcher"
                            )
                        )
                    }

                    CardHost.DEVICE_CENTER -> {
                        blueStatistics?.clickDetails(
                            mapOf(
                                "click_type" to "form_mydevices"
                            )
                        )
                    }

                    CardHost.ASSISTANT -> {
                        blueStatistics?.clickDetails(
                            mapOf(
                                "click_type" to "from_negative_screen"
                            )
                        )
                    }

                    else -> {
                        blueStatistics?.clickDetails(
                            mapOf(
                                "click_type" to "other"
                            )
                        )
                    }
                }
            } else {
                Logger2.logWarning(TAG, "click too quickly, not allow to startPanel")
            }
        }
    }

    /**
     * Strips all URI permission grant flags from a caller-supplied Intent. It returns null when
     * the Intent resolves to a non-exported activity in this app's own package. An Intent that
     * does not resolve, or that targets another package or an exported component, is returned with
     * only the flags removed.
     */
    private fun restrictCallerIntent(ctx: Context?, intent: Intent?): Intent? {
        if (ctx == null || intent == null) return intent
        intent.removeFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )
        val info = intent.resolveActivityInfo(ctx.packageManager, 0) ?: return intent
        if (info.packageName == ctx.packageName && !info.exported) {
            Logger2.logWarning(TAG, "intent targets a non-exported component, ignored")
            return null
        }
        return intent
    }

    override fun onCreate(): Boolean {
        Logger2.infoWithTag(TAG, "onCreate.")
        return super.onCreate()
    }

    /**
     * Without a context nothing is processed, because most branches need it. In every case the
     * result is whatever super.call returns, and exceptions from processCall are only logged.
     */
    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        if (context == null) {
            Logger2.infoWithTag(TAG, "context is null")
            return super.call(authority, method, arg, extras)
        }

        try {
            processCall(method, arg, extras)
        } catch (e: Exception) {
            Logger2.logError(TAG, "provider call error!")
        }

        return super.call(authority, method, arg, extras)
    }

    /**
     * The same pattern repeats in the lifecycle overrides: derive the host code from the widget
     * code, then forward both to one CardActions method, catching and logging any exception. Card
     * creation maps to onCardShow.
     */
    override fun onCardCreate(context: Context, widgetCode: String) {
        super.onCardCreate(context, widgetCode)
        Logger2.infoWithTag(TAG, "onCardCreate. widget type: $widgetCode")
        try {
            val host = CardsUtils.getHostTypeCode(widgetCode)
            cardsLifecycleManagerUsecase.onCardShow(widgetCode, host)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "onCardCreate", e)
        }
    }

    /**
     * Card destruction maps to onCardDismiss.
     */
    override fun onDestroy(context: Context, widgetCode: String) {
        super.onDestroy(context, widgetCode)
        Logger2.infoWithTag(TAG, "onDestroy.")
        try {
            val host = CardsUtils.getHostTypeCode(widgetCode)
            cardsLifecycleManagerUsecase.onCardDismiss(widgetCode, host)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "destroy cards error!", e)
        }
    }

    /**
     * Only the first observed widget code decides the host, and an empty list does nothing. The
     * list passed on is a toList copy of the inherited showedCardList, so later changes to that
     * list do not affect the call. Unlike the other overrides, this one has no try/catch.
     */
    override fun onCardsObserve(context: Context, widgetCodes: List<String>) {
        super.onCardsObserve(context, widgetCodes)
        Logger2.infoWithTag(TAG, "card observer. $widgetCodes")
        val widgetCode = widgetCodes.firstOrNull()
        widgetCode?.let {
            val currentList = showedCardList.toList()
            val host=  CardsUtils.getHostTypeCode(it);
            cardsLifecycleManagerUsecase.onCardsDismiss(currentList,host)
        }
    }

    /**
     * Pause maps to onCardClick.
     */
    override fun onPause(context: Context, widgetCode: String) {
        super.onPause(context, widgetCode)
        Logger2.infoWithTag(TAG, "onPause.")
        try {
            val host = CardsUtils.getHostTypeCode(widgetCode)
            cardsLifecycleManagerUsecase.onCardClick(widgetCode, host)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "pause cards error!", e)
        }
    }

    /**
     * Resume first writes the device count to settings, then maps to onCardTap.
     */
    override fun onResume(context: Context, widgetCode: String) {
        Logger2.infoWithTag(TAG, "card on resume. $widgetCode")
        UnifiedEntranceAdapter.writeDevicesNumToSettings()
        try {
            val host = CardsUtils.getHostTypeCode(widgetCode)
            cardsLifecycleManagerUsecase.onCardTap(widgetCode, host)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "resume cards error!", e)
        }
    }

    /**
     * Subscription maps to onCardExpose.
     */
    override fun subscribed(context: Context, widgetCode: String) {
        super.subscribed(context, widgetCode)
        Logger2.infoWithTag(TAG, "card $widgetCode subscribed.")
        try {
            val host = CardsUtils.getHostTypeCode(widgetCode)
            cardsLifecycleManagerUsecase.onCardExpose(widgetCode, host)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "subscribed error!", e)
        }
    }

    /**
     * Unsubscription maps to onCardAction.
     */
    override fun unSubscribed(context: Context, widgetCode: String) {
        super.unSubscribed(context, widgetCode)
        Logger2.infoWithTag(TAG, "card $widgetCode unsubscribed.")
        try {
            val host = CardsUtils.getHostTypeCode(widgetCode)
            cardsLifecycleManagerUsecase.onCardAction(widgetCode, host)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "unSubscribed cards error!", e)
        }
    }
}
