/*
 * Handles a card click in a short-lived activity. onCreate reads the card session from the intent,
 * looks up the device through RemoteCardsAction, and parses host and card type with getHostId and
 * getCardType. It then calls startPanel and finishes itself. startPanel picks a synergy jump
 * through CardEventDispatcher, the device details panel, or the smart home app, and records a
 * click event.
 */
package com.oplus.mydevices.remotecards.quickcardTmpActivity

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import app.core.CardEventDispatcher
import app.core.ComponentUtils
import app.core.Device
import app.core.Logger2
import app.core.AppUtils
import app.core.UriBitmapUtils
import app.core.WidgetConstants
import com.heytap.mydevices.statistics.case_.RemoteCardEvent
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import com.oplus.mydevices.remotecards.utils.CardsUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Handles card clicks and opens the panel of the clicked device.
 */
class QuickCardTmpActivity : BaseActivity(), KoinComponent {
    companion object {
        private const val TAG = "QuickCardTmpActivity"
    }

    /**
     * Elapsed-realtime milliseconds of the last accepted click; 0 until a click is accepted in
     * this instance.
     */
    private var lastClickTime: Long = 0

    private val remoteCardsAction: RemoteCardsAction by inject()

    private val cardJumper: CardEventDispatcher by inject()

    /**
     * Card session string for this launch, set in onCreate from the launching intent.
     */
    private var widgetCode = ""

    /**
     * override onCreate method
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Disable window animation.
        overridePendingTransition(0, 0)
        val intent = intent
        widgetCode = getCardSession(intent)
        Logger2.info(TAG, "onCreate. widget code: $widgetCode")
        val current = SystemClock.elapsedRealtime()
        // A click is accepted only when more than 300 ms have passed since lastClickTime, e.g. at
        // 5000 with lastClickTime 4800 the difference of 200 rejects it; finish runs in both
        // cases.
        if (current - lastClickTime > 300) {
            // Extract required device and spec from cardId:spec
            val deviceId = remoteCardsAction.getCurrentDeviceId(widgetCode)
            // device stays null when no device id is known for the session or the lookup finds
            // none; startPanel then opens nothing and only records the event.
            val device = deviceId?.let {
                remoteCardsAction.getDeviceById(it)
            }
            val hostId = getHostId(widgetCode)
            val cardType = getCardType(widgetCode)
            // Three card type codes map to specific specs, and any other card type falls back to
            // CardSpec.SMALL.
            val spec = when (cardType) {
                WidgetConstants.code1007732 -> CardSpec.MINI_DESK_CARD
                WidgetConstants.code100773 -> CardSpec.LITE_CARD
                WidgetConstants.code100774 -> CardSpec.MICRO_CARD
                else -> CardSpec.SMALL
            }
            Logger2.info(TAG, "click card to startPanel host")
            lastClickTime = current
            startPanel(device, spec, hostId)
        } else {
            Logger2.debug(TAG, "click too quickly, not allow to startPanel")
        }
        // Close the activity to finish handling the click.
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            Logger2.info(TAG, "new intent is null")
            return
        }
    }

    override fun onPause() {
        super.onPause()
        Logger2.info(TAG, "onPause()")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.info(TAG, "onDestroy")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Logger2.info(TAG, "onBackPressed")
    }

    private fun getActivityFlags() : Int {
        return Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }

    /**
     * Returns "0" for a missing key or a value that is neither Int nor String, so the built
     * session always has three parts.
     */
    private fun getExtraAsString(intent: Intent, key: String): String {
        return if (!intent.hasExtra(key)) {
            "0"
        } else {
            val value = intent.extras?.get(key)
            when (value) {
                is Int -> value.toString()
                is String -> value
                else -> "0"
            }
        }
    }

    private fun getCardSession(intent: Intent): String {
        // A non-empty CARD_SESSION is used as given; otherwise one is built as
        // cardType&cardId&hostId, e.g. Int cardType 7, String cardId "12" and no hostId give
        // "7&12&0".
        var cardSession = intent.getStringExtra("CARD_SESSION")
        if (TextUtils.isEmpty(cardSession)) {
            cardSession = getExtraAsString(intent, "cardType") +
                    "&" +
                    getExtraAsString(intent, "cardId") +
                    "&" +
                    getExtraAsString(intent, "hostId")
        }
        return cardSession!!
    }

    private fun startPanel(device: Device?, spec: CardSpec, hostId: Int) {
        // A host id that matches none of the three known ids keeps the LAUNCHER default.
        var cardHost = CardHost.LAUNCHER
        if (hostId == WidgetConstants.instance.lockScreenHostId) {
            cardHost = CardHost.LOCK_SCREEN
        } else if (hostId == WidgetConstants.instance.launcherHostId) {
            cardHost = CardHost.LAUNCHER
        } else if (hostId == WidgetConstants.instance.assistantHostId) {
            cardHost = CardHost.ASSISTANT
        }

        // OTHER, Empty and a null device open nothing and only log a warning.
        when (device?.deviceType) {
            DeviceType.IPHONE, DeviceType.TV, DeviceType.WRISTBAND, DeviceType.HEADSET,
            DeviceType.BT_AIRPODS, DeviceType.BT_HEADSET, DeviceType.BT_SPEAKER,
            DeviceType.BTDEVICE, DeviceType.COMPUTER,  DeviceType.KEYBOARD,
            DeviceType.IMAC, DeviceType.MACBOOK, DeviceType.PAD, DeviceType.PENCIL,
            DeviceType.CAR, DeviceType.WATCH, DeviceType.PHONE -> {
                Logger2.info(TAG, "click normal device")
                lastClickTime = SystemClock.elapsedRealtime()
                // Synergy devices go through the dispatcher's JUMP op with the device id in the
                // extras, along with host, spec and device; other devices open the details panel
                // directly.
                if (device.isSynergyDevice) {
                    val extra = Bundle().apply {
                        putString("com.oplus.cardparser.params.deviceId", device.myDeviceId)
                    }
                    cardJumper.dispatch(this, "com.oplus.cardparser.op.JUMP", extra, cardHost, spec, device)
                } else {
                    CardsUtils.openDeviceDetailsPanel(this, device)
                }
            }
            DeviceType.AIR_CONDITIONER, DeviceType.CAMERA, DeviceType.LAMP -> {
                openSmartHomeDetail(device, cardHost)
            }
            DeviceType.OTHER,
            null,
            DeviceType.Empty -> {
                Logger2.warn(TAG, "error deviceType, not allow to startPanel")
            }
        }
        // The click event is recorded on each branch, with an empty device list when device is
        // null.
        RemoteCardEvent.cardsClicked(spec, cardHost, listOfNotNull(device), "1")
    }

    private fun openSmartHomeDetail(device: Device, cardHost: CardHost) {
        // Navigation and the click report run before the URI check, so they still happen when
        // deviceDetailUri is blank and the rest of this method is skipped.
        CardsUtils.navigateToDeviceDetails(this, cardHost, device)
        remoteCardsAction.reportCardClick(device, "1", "0&0&0", "")
        val navUri = device.deviceDetailUri
        if (navUri.isNullOrBlank()) {
            Logger2.error(TAG, "click Smart Home empty uri ")
            return
        }
        val myDevicesVersion = AppUtils.getMyDevicesVersionCode(this).toInt()
        // The VIEW intent is limited to the device's own app package; NEW_TASK with CLEAR_TASK
        // clears any existing task of that app before the page opens. The extras pass the control
        // center host, an entry id and this app's version code.
        val intent = Intent("android.intent.action.VIEW").apply {
            setPackage(device.deviceAppPackage)
            flags = getActivityFlags()
            data = UriBitmapUtils.parseUri(navUri)
            putExtra(
                "card_jump_location",
                CardHost.CTRL_CENTER.host
            )
            // 入口id, "8009"
            putExtra(
                "jump_bridge_from_where",
                "8009".toInt()
            )
            putExtra("center_controller_version", myDevicesVersion)
        }
        ComponentUtils.startActivitySafe(this, intent)
        Logger2.debug(TAG, "click Smart Home: deviceType=${device.deviceType} ")
    }
}
