package com.oplus.mydevices.remotecards.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.core.CarStatusParser
import app.core.ComponentUtils
import app.core.Device
import app.core.Logger2
import app.core.UriFactory
import app.core.WidgetConstants
import app.core.AppUtils.isSmartHomeVersionSupported
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.statistics.case_.DeviceDetailPageEvent
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.cards.Shortcut
import com.oplus.mydevices.domain.entities.compat.ProviderExtra
import com.oplus.mydevices.domain.entities.device.CarState
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SmartHomeStatusData
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.quickcardsettings.QuickCardSettingsActivity
import com.oplus.mydevices.remotecards.settings.CardSettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object CardsUtils {
    private const val TAG = "CardsUtils"

    @JvmStatic
    fun dispatchProviderCall(context: Context, type: CardHost, payload: String?, extra: String?) = callProvider(context, type, payload, extra)
    @JvmStatic
    fun callProvider(context: Context, type: CardHost, payload: String?, extra: String? = null) {
        if (payload.isNullOrBlank()) {
            Logger2.logger.infoWithTag(TAG, "provider extra is empty")
            return
        }

        try {
            // Parse failures are logged and turned into null here, so bad JSON ends the call
            // quietly. The outer catch only has to cover the content resolver call.
            val parsedExtra: ProviderExtra? = try {
                // LONG_OR_DOUBLE keeps whole JSON numbers as Long instead of Gson's default
                // Double, so an untyped value like 5 stays 5 and not 5.0 when it is passed on.
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<ProviderExtra>(payload, object : TypeToken<ProviderExtra>() {}.type)
            } catch (e: Exception) {
                Logger2.logger.logException(e)
                null
            }
            val providerExtraEntity = parsedExtra ?: run {
                Logger2.logger.infoWithTag(TAG, "providerExtraEntity is null")
                return
            }

            // An explicit uri wins, and the authority is used only when uri is blank. A null from
            // either path stops the call.
            val uri = if (providerExtraEntity.uri.isNullOrBlank()) {
                UriFactory.buildUri(providerExtraEntity.authority, null)
            } else {
                Uri.parse(providerExtraEntity.uri)
            } ?: run {
                Logger2.logger.infoWithTag(TAG, "can not get uri")
                return
            }

            Logger2.logger.debugWithTag(TAG, "call provider: $providerExtraEntity")
            // The caller's extra goes in as the string argument. ProviderExtra.extra travels
            // separately in the bundle under "extra".
            context.contentResolver.call(
                uri,
                providerExtraEntity.method,
                extra,
                Bundle().apply {
                    putString(KEY_EXTRA, providerExtraEntity.extra)
                    // The provider gets the CardHost's host value under "location", so it can tell
                    // which surface the call came from.
                    putString(KEY_LOCATION, type.host.toString())
                })
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(TAG, "call provider error!", e)
        }
    }

    @JvmStatic
    fun openCardSettings(widgetCode: String) {
        try {
            Logger2.logger.debugWithTag(TAG, "clickCardSetting: widgetCode=$widgetCode")
            val context = BaseApplication.context
            val intent = Intent(context, CardSettingsActivity::class.java)
            intent.putExtra("key_widget_code", widgetCode)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ComponentUtils.handleControlCenterApp(context)
            ComponentUtils.startActivitySafe(context, intent)
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(TAG, "clickCardSetting error.", e)
        }
    }

    @JvmStatic
    fun openQuickCardSettings(widgetCode: String) {
        try {
            Logger2.logger.debugWithTag(TAG, "clickCardSetting: widgetCode=$widgetCode")
            val context = BaseApplication.context
            val intent = Intent(context, QuickCardSettingsActivity::class.java)
            intent.putExtra("CARD_SESSION", widgetCode)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ComponentUtils.handleControlCenterApp(context)
            ComponentUtils.startActivitySafe(context, intent)
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(TAG, "clickCardSetting error.", e)
        }
    }

    /**
     * Any host id other than the assistant's maps to LAUNCHER, drawer included.
     */
    @JvmStatic
    fun resolveHost(widgetCode: String): CardHost =
        if (widgetCode.getHostId() == WidgetConstants.instance.state) CardHost.ASSISTANT else CardHost.LAUNCHER

    /**
     * An unrecognised host falls back to "3", the same value as HOST_TYPE_CODE_DRAWER.
     */
    @JvmStatic
    fun getHostTypeCode(widgetCode: String): String {
        val hostId = widgetCode.getHostId()
        return if (hostId == WidgetConstants.instance.state) {
            HOST_TYPE_CODE_ASSISTANT
        } else if (hostId == WidgetConstants.instance.loadMode) {
            HOST_TYPE_CODE_LAUNCHER
        } else if (hostId == WidgetConstants.instance.retryInterval) {
            HOST_TYPE_CODE_DRAWER
        } else {
            "3"
        }
    }

    /**
     * Checks run in a fixed order: auth, then empty data (null counts as empty), then binding. For
     * example, code54 with empty data and isBound false gives EMPTY_SMALL, not NO_BIND_SMALL.
     * code38 and code53 ignore isBound, and code56 ignores hasAuth.
     */
    @JvmStatic
    fun getCardSpec(widgetCode: String, hasAuth: Boolean, isBound: Boolean, data: List<*>?): CardSpec {
        val widgetCodeType = widgetCode.getCardType()
        val isEmpty = data.isNullOrEmpty()
        return when (widgetCodeType) {
            WidgetConstants.code38 -> {
                if (!hasAuth) CardSpec.NO_AUTH_MEDIUM
                else if (isEmpty) CardSpec.EMPTY_MEDIUM
                else CardSpec.MEDIUM_PACKER
            }

            WidgetConstants.code53 -> {
                if (!hasAuth) CardSpec.NO_AUTH_SMALL
                else if (isEmpty) CardSpec.EMPTY_SMALL
                else CardSpec.SMALL_PACKER
            }

            WidgetConstants.code100774, WidgetConstants.code100773, WidgetConstants.code1007732, WidgetConstants.code54 -> {
                if (!hasAuth) CardSpec.NO_AUTH_SMALL
                else if (isEmpty) CardSpec.EMPTY_SMALL
                else if (!isBound) CardSpec.NO_BIND_SMALL
                else CardSpec.SMALL
            }

            WidgetConstants.code100775 -> {
                if (!hasAuth) CardSpec.NO_AUTH_MEDIUM
                else if (isEmpty) CardSpec.EMPTY_MEDIUM
                else if (!isBound) CardSpec.NO_BIND_MEDIUM
                else CardSpec.MEDIUM
            }

            WidgetConstants.code56 -> {
                if (isEmpty) CardSpec.EMPTY_LARGE
                else if (!isBound) CardSpec.NO_BIND_LARGE
                else CardSpec.LARGE
            }

            else -> CardSpec.OTHER
        }
    }

    /**
     * Each type maps to the last branch of getCardSpec, as if authorised, bound and non-empty.
     * Unknown types give SMALL here but OTHER in getCardSpec.
     */
    @JvmStatic
    fun getDefaultCardSpec(widgetCode: String): CardSpec {
        val widgetCodeType = widgetCode.getCardType()
        return when (widgetCodeType) {
            WidgetConstants.code53 -> CardSpec.SMALL_PACKER
            WidgetConstants.code38 -> CardSpec.MEDIUM_PACKER
            WidgetConstants.code54 -> CardSpec.SMALL
            WidgetConstants.code100773 -> CardSpec.SMALL
            WidgetConstants.code1007732 -> CardSpec.SMALL
            WidgetConstants.code100774 -> CardSpec.SMALL
            WidgetConstants.code100775 -> CardSpec.MEDIUM
            WidgetConstants.code56 -> CardSpec.LARGE
            else -> CardSpec.SMALL
        }
    }

    /**
     * The key is a plain concatenation of id, spec and position with no separator.
     */
    @JvmStatic
    fun buildCardKey(cardInfo: CardInfo, posi: String): String =
        cardInfo.id + cardInfo.spec + posi

    @JvmStatic
    fun getSmartHomeDeviceIds(cards: List<Device>): List<String> =
        cards.filter { it.isSupportSmartHomeDevice }.map { it.myDeviceId }

    @JvmStatic
    fun navigateToDeviceDetails(context: Context?, type: CardHost, device: Device?) {
        if (context == null) {
            Logger2.logger.infoWithTag(TAG, "context is null when jump details.")
            return
        }
        if (device == null) {
            Logger2.logger.infoWithTag(TAG, "current card is null")
            return
        }
        // The detail-page event is recorded before routing, whether or not the smart home route is
        // taken.
        DeviceDetailPageEvent.clickJumpDetailPage(device.deviceProductId)
        if (navigateToSmartHomeDetails(context, type, device)) return
        Logger2.logger.debugWithTag(TAG, "navigate to device app details")
    }

    @JvmStatic
    fun openDeviceDetailsPanel(context: Context?, sw: Device?) {
        if (context == null) {
            Logger2.logger.infoWithTag(TAG, "navigateToDeviceDetailsPanel: context is null")
            return
        }
        if (sw == null) {
            Logger2.logger.infoWithTag(TAG, "navigateToDeviceDetailsPanel: device is null")
            return
        }

        if (sw.isSynergyDevice) {
            Logger2.logger.warnWithTag(TAG, "navigateToDeviceDetailsPanel: to OpSynergy detail panel")
        } else {
            val intent = Intent("com.oplus.mydevices.ACTION_DEVICE_DETAILED_PANEL")
            intent?.setPackage(sw.deviceAppPackage)
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent?.putExtra("device_id", sw.myDeviceId)
            intent?.putExtra("model_id", sw.deviceIconId)
            intent?.putExtra("device_title", sw.deviceName)
            intent?.putExtra("device_mac_info", sw.macAddress)
            if (sw.deviceType == DeviceType.BTDEVICE || sw.deviceType == DeviceType.BT_AIRPODS) {
                // Only Bluetooth device types carry connect state, secondary type and battery.
                intent?.putExtra("device_connect_state", sw.deviceConnectState.getConnectStateCode())
                intent?.putExtra("device_secondary_type", sw.secondaryType)
                val battery = sw.batteryList
                val deviceGson = Gson()
                var jsonBattery: String? = null
                try {
                    // An empty battery list or a serialization failure leaves the "device_battery"
                    // extra out entirely rather than sending "[]".
                    if (battery.isNotEmpty()) {
                        jsonBattery = deviceGson.toJson(battery)
                    }
                } catch (e: Exception) {
                    Logger2.logger.errorWithTag(TAG, "Failed to serialize battery list", e)
                }
                jsonBattery?.let { intent?.putExtra("device_battery", it) }
            }
            intent?.putExtra("device_type", sw.deviceType.typeName)
            intent?.putExtra("mask", sw.deviceMask)
            ComponentUtils.startActivitySafe(context, intent)
            Logger2.logger.debugWithTag(TAG, "navigateToDeviceDetailsPanel: deviceId=${sw.deviceType} ")
        }
    }

    /**
     * Codes: 1 connecting, 2 connected, 3 disconnecting, and 0 for every other state.
     */
    private fun ConnectState.getConnectStateCode(): Int {
        return when (this) {
            ConnectState.CONNECTED -> 2
            ConnectState.DISCONNECTING -> 3
            ConnectState.CONNECTING -> 1
            else -> 0
        }
    }

    /**
     * Returns true only when a provider call was made. It returns false for a null or
     * non-smart-home device, when the version check fails, or when there is no control component.
     */
    private fun navigateToSmartHomeDetails(context: Context, type: CardHost, device: Device?): Boolean {
        if (device == null || !device.isSupportSmartHomeDevice || !isSmartHomeVersionSupported(context)) return false

        val statusData: SmartHomeStatusData? = CarStatusParser.getSmartHomeStatusData(device)
        val controlComponent = statusData?.controlComponent

        if (controlComponent.isNullOrBlank()) return false

        Logger2.logger.debugWithTag(TAG, "nav to smart home details")
        callProvider(context, type, statusData?.controlComponent)
        return true
    }

    @JvmStatic
    fun onCarStateClick(context: Context?, type: CardHost, deviceAppPackage: String?, state: CarState?) {
        // A blank package or a null state is checked before context, so either ends the click with
        // no action.
        if (deviceAppPackage.isNullOrBlank() || state == null) {
            Logger2.logger.infoWithTag(TAG, "pkg is null or blank")
            return
        }

        if (context == null) {
            Logger2.logger.infoWithTag(TAG, "context is null!")
            return
        }

        Logger2.logger.infoWithTag(TAG, "on car extra state click: $state")

        // The provider path takes precedence and returns. It needs both a non-blank componentExtra
        // and the provider component type.
        if (!state.componentExtra.isNullOrBlank() && state.buttonComponent == ACTION_CALL_PROVIDER) {
            callProvider(context, type, state.componentExtra)
            return
        }

        if (state.buttonAction.isNullOrBlank()) {
            Logger2.logger.infoWithTag(TAG, "button action is null or empty")
            return
        }

        val intent = Intent(state.buttonAction)

        if (!state.extra.isNullOrBlank()) {
            Logger2.logger.debugWithTag(TAG, "put car state click extra: $state.extra")
            intent.putExtra(KEY_EXTRA, state.extra)
        }

        intent.setPackage(deviceAppPackage)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            when (state.buttonComponent) {
                ACTION_ACTIVITY -> {
                    ComponentUtils.handleControlCenterApp(context)
                    ComponentUtils.startActivitySafe(context, intent)
                }

                ACTION_BROADCAST -> {
                    // Only receivers holding this permission get the broadcast.
                    context.sendBroadcast(intent, SMARTCARD_BROADCAST_PERMISSION)
                }

                else -> {
                    Logger2.logger.warnWithTag(TAG, "unknown action")
                }
            }
        } catch (e: Exception) {
            Logger2.logger.errorMessageWithTag(TAG, "onShortcutClick error: $e")
        }
    }

    @JvmStatic
    fun onShortcutClick(
        context: Context? = CardsApplication.appContext,
        type: CardHost,
        action: Shortcut,
        deviceAppPackage: String?,
        payload: String? = null,
        coroutineScope: CoroutineScope? = null
    ) {
        if (deviceAppPackage.isNullOrBlank()) {
            Logger2.logger.infoWithTag(TAG, "pkg is null")
            return
        }

        if (context == null) {
            Logger2.logger.infoWithTag(TAG, "context is null!")
            return
        }

        Logger2.logger.infoWithTag(TAG, "onShortcutClick: $action")

        // The provider call does not return early. The intents below are still built, and with
        // componentType 2 the when falls to "unknown action". With a scope the call runs in a
        // launched coroutine, otherwise it runs synchronously.
        if (!action.componentExtra.isNullOrBlank() && action.componentType == ACTION_CALL_PROVIDER) {
            coroutineScope?.launch {
                dispatchProviderCall(context, type, action.componentExtra, payload)
            } ?: run {
                callProvider(context, type, action.componentExtra, payload)
            }
        }

        val viewIntent = if (action.links.isNotEmpty()) {
            Intent(ACTION_VIEW).apply {
                setData(Uri.parse(action.links + LINK_STATE_SUFFIX + action.state))
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        } else null

        val intent = if (action.action.isNotEmpty()) {
            Intent(action.action).apply {
                // Actions in the android namespace are left unpinned, so system handlers can
                // resolve them. Any other action goes only to the device app.
                if (!action.action.startsWith("android.")) {
                    setPackage(deviceAppPackage)
                }
                if (!action.extra.isNullOrBlank()) {
                    Logger2.logger.debugWithTag(TAG, "put extra")
                    putExtra(KEY_EXTRA, action.extra)
                }
            }
        } else null

        try {
            when (action.componentType) {
                ACTION_ACTIVITY -> {
                    // The view link is tried first. The action intent is started only when that
                    // start reports failure, and only that fallback gets the extra flags.
                    if (!ComponentUtils.startActivitySafe(context, viewIntent)) {
                        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        ComponentUtils.handleControlCenterApp(context)
                        ComponentUtils.startActivitySafe(context, intent)
                    }
                }

                ACTION_BROADCAST -> {
                    // No broadcast is sent when action is empty. Only receivers holding the
                    // permission get it.
                    intent?.also {
                        context.sendBroadcast(it, SMARTCARD_BROADCAST_PERMISSION)
                    }
                }

                else -> {
                    Logger2.logger.warnWithTag(TAG, "unknown action")
                }
            }
        } catch (e: Exception) {
            Logger2.logger.errorMessageWithTag(TAG, "onShortcutClick error: $e")
        }
    }

    private const val KEY_EXTRA = "extra"
    private const val KEY_LOCATION = "location"
    /**
     * The host type codes are returned as strings by getHostTypeCode.
     */
    const val HOST_TYPE_CODE_ASSISTANT = "1"
    const val HOST_TYPE_CODE_LAUNCHER = "2"
    const val HOST_TYPE_CODE_DRAWER = "3"

    // Component types of shortcuts and car states
    private const val ACTION_ACTIVITY = 0
    private const val ACTION_BROADCAST = 1
    private const val ACTION_CALL_PROVIDER = 2
    private const val ACTION_VIEW = "android.intent.action.VIEW"
    private const val LINK_STATE_SUFFIX = "&state="
    private const val SMARTCARD_BROADCAST_PERMISSION = "com.oppo.permission.safe.IOT"
}
