/*
 * Helpers for device cards placed on the assistant, launcher or lock-screen hosts. They map a
 * widget code to its host and layout spec, build status, title and time strings, rewrite image
 * URLs into provider URIs, and turn card clicks into activity starts, broadcasts or
 * content-provider calls. Clicks flow from onShortcutClick, onCarStateClick or
 * navigateToDeviceDetails into callProvider, which decodes a JSON ProviderExtra and calls the
 * resolved provider with the host as location. localizeImageUrls writes provider URIs into device
 * and shortcut fields, and clearDeviceImageCache later collects content URIs from the same kinds
 * of fields to revoke their permissions. The object keeps no mutable state, and its launches use
 * the application context with new-task flags.
 */
package com.oplus.mydevices.remotecards.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.core.CarStatusParser
import app.core.ComponentUtils
import app.core.Device
import app.core.DrawableRes
import app.core.getModeData
import app.core.Logger2
import app.core.StringRes
import app.core.toJson2
import app.core.UriBitmapUtils
import app.core.UriFactory
import app.core.WidgetConstants
import app.core.AppUtils.isSmartHomeVersionSupported
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.heytap.mydevices.statistics.case_.DeviceDetailPageEvent
import com.oplus.cardparser.utils.DisplayType
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.cards.InstructionType
import com.oplus.mydevices.domain.entities.cards.Shortcut
import com.oplus.mydevices.domain.entities.compat.ProviderExtra
import com.oplus.mydevices.domain.entities.device.CarState
import com.oplus.mydevices.domain.entities.device.CarStatusInfo
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SmartHomeStatusData
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.quickcardsettings.QuickCardSettingsActivity
import com.oplus.mydevices.remotecards.settings.CardSettingsActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object CardsUtils {
    private const val TAG = "CardsUtils"

    @JvmStatic
    fun dispatchProviderCall(context: Context, type: CardHost, payload: String?, extra: String?) = callProvider(context, type, payload, extra)
    @JvmStatic
    fun callProvider(context: Context, type: CardHost, payload: String?, extra: String? = null) {
        // A null or blank payload ends the call before any parsing.
        if (payload.isNullOrBlank()) {
            Logger2.logger.infoWithTag(TAG, "provider extra is empty")
            return
        }

        try {
            val parsedExtra: ProviderExtra? = try {
                // LONG_OR_DOUBLE makes untyped JSON numbers come back as Long when they are
                // integral and as Double otherwise, instead of Gson's default of always Double.
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<ProviderExtra>(payload, object : TypeToken<ProviderExtra>() {}.type)
            } catch (e: Exception) {
                // A malformed payload is logged here and becomes null, which the next step turns
                // into an early return.
                Logger2.logger.logException(e)
                null
            }
            val providerExtraEntity = parsedExtra ?: run {
                Logger2.logger.infoWithTag(TAG, "providerExtraEntity is null")
                return
            }

            // An explicit uri wins; only when it is blank is a URI built from the authority alone.
            // If that build yields null, the call is skipped.
            val uri = if (providerExtraEntity.uri.isNullOrBlank()) {
                UriFactory.buildUri(providerExtraEntity.authority, null)
            } else {
                Uri.parse(providerExtraEntity.uri)
            } ?: run {
                Logger2.logger.infoWithTag(TAG, "can not get uri")
                return
            }

            Logger2.logger.debugWithTag(TAG, "call provider: $providerExtraEntity")
            // The provider gets the method name, the caller's extra as arg, and a Bundle holding
            // the payload's own extra plus the host as "location".
            context.contentResolver.call(
                uri,
                providerExtraEntity.method,
                extra,
                Bundle().apply {
                    putString(KEY_EXTRA, providerExtraEntity.extra)
                    putString(KEY_LOCATION, type.host.toString())
                })
        } catch (e: Exception) {
            // Also catches exceptions thrown by the provider call itself, such as an authority
            // that resolves to no provider.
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
            // Called right before the start, the same order used by every activity launch in this
            // object.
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

    @JvmStatic
    fun resolveHost(widgetCode: String): CardHost =
        if (widgetCode.getHostId() == WidgetConstants.instance.assistantHostId) CardHost.ASSISTANT else CardHost.LAUNCHER

    @JvmStatic
    fun getHostTypeCode(widgetCode: String): String {
        val hostId = widgetCode.getHostId()
        return if (hostId == WidgetConstants.instance.assistantHostId) {
            HOST_TYPE_CODE_ASSISTANT
        } else if (hostId == WidgetConstants.instance.launcherHostId) {
            HOST_TYPE_CODE_LAUNCHER
        } else if (hostId == WidgetConstants.instance.lockScreenHostId) {
            HOST_TYPE_CODE_DRAWER
        } else {
            "3"
        }
    }

    @JvmStatic
    fun getCardSpec(widgetCode: String, hasAuth: Boolean, isBound: Boolean, data: List<*>?): CardSpec {
        val widgetCodeType = widgetCode.getCardType()
        val isEmpty = data.isNullOrEmpty()
        return when (widgetCodeType) {
            // Packer specs never look at isBound.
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

            // This large card ignores hasAuth and has no NO_AUTH variant.
            WidgetConstants.code56 -> {
                if (isEmpty) CardSpec.EMPTY_LARGE
                else if (!isBound) CardSpec.NO_BIND_LARGE
                else CardSpec.LARGE
            }

            else -> CardSpec.OTHER
        }
    }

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
            // CLEAR_TASK with NEW_TASK starts the panel in a fresh task and drops any activities
            // already in that task.
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent?.putExtra("device_id", sw.myDeviceId)
            intent?.putExtra("model_id", sw.deviceIconId)
            intent?.putExtra("device_title", sw.deviceName)
            intent?.putExtra("device_mac_info", sw.macAddress)
            // Connection state, secondary type and battery are sent only for Bluetooth devices and
            // AirPods.
            if (sw.deviceType == DeviceType.BTDEVICE || sw.deviceType == DeviceType.BT_AIRPODS) {
                intent?.putExtra("device_connect_state", sw.deviceConnectState.getConnectStateCode())
                intent?.putExtra("device_secondary_type", sw.secondaryType)
                val battery = sw.batteryList
                val deviceGson = Gson()
                var jsonBattery: String? = null
                try {
                    // An empty battery list and a serialization failure both leave jsonBattery
                    // null, so the "device_battery" extra is left out.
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
     * Numeric state codes for the detail panel: CONNECTING 1, CONNECTED 2, DISCONNECTING 3,
     * anything else 0.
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

        // The control component is the JSON ProviderExtra payload. No extra is passed, so the
        // provider's arg string is null.
        val statusData: SmartHomeStatusData? = CarStatusParser.getSmartHomeStatusData(device)
        val controlComponent = statusData?.controlComponent

        if (controlComponent.isNullOrBlank()) return false

        Logger2.logger.debugWithTag(TAG, "nav to smart home details")
        callProvider(context, type, statusData?.controlComponent)
        return true
    }

    @JvmStatic
    fun onCarStateClick(context: Context?, type: CardHost, deviceAppPackage: String?, state: CarState?) {
        // A blank package or missing state is checked before the context, so both cases only log
        // and return.
        if (deviceAppPackage.isNullOrBlank() || state == null) {
            Logger2.logger.infoWithTag(TAG, "pkg is null or blank")
            return
        }

        if (context == null) {
            Logger2.logger.infoWithTag(TAG, "context is null!")
            return
        }

        Logger2.logger.infoWithTag(TAG, "on car extra state click: $state")

        // The provider route needs both a non-blank componentExtra and the provider component
        // type. Otherwise the code falls through to the intent path.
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

        // Unlike onShortcutClick, the package is always set here, even for android.* actions.
        intent.setPackage(deviceAppPackage)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            when (state.buttonComponent) {
                ACTION_ACTIVITY -> {
                    ComponentUtils.handleControlCenterApp(context)
                    ComponentUtils.startActivitySafe(context, intent)
                }

                ACTION_BROADCAST -> {
                    // Only receivers holding SMARTCARD_BROADCAST_PERMISSION get this broadcast.
                    context.sendBroadcast(intent, SMARTCARD_BROADCAST_PERMISSION)
                }

                else -> {
                    // A provider component type with a blank componentExtra also lands here.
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

        if (!action.componentExtra.isNullOrBlank() && action.componentType == ACTION_CALL_PROVIDER) {
            // With a scope, the provider call runs in a launched coroutine. Without one, it runs
            // synchronously on the caller's thread.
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
                // Platform actions such as android.intent.action.* are not restricted to the
                // device package, so the system can resolve them. Other actions go only to the
                // device app.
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
                    // The deep-link intent is tried first. Only if startActivitySafe reports
                    // failure is the action intent launched, with NEW_TASK and CLEAR_TASK added.
                    if (!ComponentUtils.startActivitySafe(context, viewIntent)) {
                        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        ComponentUtils.handleControlCenterApp(context)
                        ComponentUtils.startActivitySafe(context, intent)
                    }
                }

                ACTION_BROADCAST -> {
                    // With an empty action there is no intent, so nothing is broadcast.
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

    /**
     * Bundle key for the payload's extra in provider calls, and the intent extra key for action
     * and state extras.
     */
    private const val KEY_EXTRA = "extra"
    private const val KEY_LOCATION = "location"
    /**
     * Host type codes returned by getHostTypeCode.
     */
    const val HOST_TYPE_CODE_ASSISTANT = "1"
    const val HOST_TYPE_CODE_LAUNCHER = "2"
    const val HOST_TYPE_CODE_DRAWER = "3"

    // Component types of shortcuts and car states
    private const val ACTION_ACTIVITY = 0
    private const val ACTION_BROADCAST = 1
    /**
     * Selects callProvider with the item's componentExtra instead of building an intent.
     */
    private const val ACTION_CALL_PROVIDER = 2
    private const val ACTION_VIEW = "android.intent.action.VIEW"
    /**
     * Appended between a shortcut's links and its state to form the deep-link URI.
     */
    private const val LINK_STATE_SUFFIX = "&state="
    /**
     * Receiver permission passed to sendBroadcast for broadcast-type shortcuts and car states.
     */
    private const val SMARTCARD_BROADCAST_PERMISSION = "com.oppo.permission.safe.IOT"

    @JvmStatic
    @Suppress("TooGenericExceptionCaught")
    fun localizeImageUrls(list: List<Device?>, context: Context): Boolean {
        // Returns true once at least one device has been fully rewritten. An empty list returns
        // false. A failure midway returns true if earlier devices finished, and those keep their
        // rewritten fields.
        var transformed = false
        try {
            // Each entry is cast to DeviceInfo. A null or other Device type throws, and the catch
            // below ends the whole loop.
            list.forEach { item ->
                val device = item as DeviceInfo
                // 将设备图片地址转为provider的Uri
                device.icon = UriBitmapUtils.transformIconUrlToProviderUri(device.devicePictureUrl, context)

                // 车辆状态中的图片转为provider的Uri
                val status = CarStatusParser.getCarStatusInfo(device)
                status?.run {
                    val url = status.companyImg
                    if (url != null && !url.isBlank()) {
                        status.companyImg = UriBitmapUtils.transformIconUrlToProviderUri(url, context)
                        // 转为provider的Uri后, 状态需要重新转化为json
                        device.statusData?.data = status.toJson2() ?: ""
                    }
                }
                // 捷径图标及模式图标转为provider的Uri
                device.shortcuts = device.deviceShortCuts.map { shortcut ->
                    shortcut.iconUri = UriBitmapUtils.transformIconUrlToProviderUri(shortcut.iconUri, context)

                    // Mode data is rewritten in place and then serialized back into stateData.
                    // Otherwise the icon changes would exist only in the parsed copy.
                    shortcut.getModeData()?.let { modeData ->
                        // mode img
                        modeData.currValue.icon = UriBitmapUtils.transformIconUrlToProviderUri(modeData.currValue.icon, context)
                        // list
                        modeData.enumList = modeData.enumList.map { modeItem ->
                            modeItem.icon = UriBitmapUtils.transformIconUrlToProviderUri(modeItem.icon, context)
                            modeItem
                        }.toMutableList()
                        shortcut.stateData = modeData.toJson2()
                    }
                    shortcut
                }
                // Set only after every field of this device has been rewritten.
                transformed = true
            }
        } catch (e: Exception) {
            Logger2.error("CardsUtils", "doGetHttpImageUrlAsFileIfNeed:", e)
        }
        return transformed
    }

    @JvmStatic
    fun getDeviceDescription(context: Context, device: Device, displayType: DisplayType): String {
        // The parser's status text is the default. A car replaces it with total endurance when
        // that value is non-null, and a smart-home device replaces it with its status text when
        // that text is non-blank.
        var description = CarStatusParser.getStatusText(device, context)
        if (device.deviceType === DeviceType.CAR) {
            CarStatusParser.getCarStatusInfo(device)?.let { info ->
                info.totalEnduranceMileage?.run {
                    // 剩余总续航
                    val title = context.getString(StringRes.totalEnduranceTitle)
                    // The endurance value is formatted into the resource string after the title,
                    // separated by one space.
                    description =
                        title + " " + context.getString(StringRes.totalEnduranceValue, this)
                }
            }
        } else if (device.isSupportSmartHomeDevice) {
            // 智能家居状态
            val text = getSmartHomeStatusText(device, context, displayType)
            // A blank smart-home text keeps the parser's default description.
            if (!text.isBlank()) description = text
        }
        return description
    }

    @JvmStatic
    fun getDeviceIconPlaceholder(): Int {
        Logger2.debug("CardsUtils", "getDeviceIconPlaceholder")
        // Returns a drawable resource id for code that sets images by id.
        return DrawableRes.devicePlaceholder
    }

    @JvmStatic
    fun getDeviceIconResStringPlaceholder(): String {
        Logger2.debug("CardsUtils", "getDeviceIconResStringPlaceholder")
        // Returns the same kind of placeholder as a resource reference string, for consumers that
        // take drawable names.
        return "@drawable/device_card_place_holder"
    }

    @JvmStatic
    fun getDeviceTitle(context: Context, device: Device, displayType: DisplayType): String {
        // Synergy devices always use the parser's status text. Smart-home devices use their status
        // text only when it is non-blank. All others, cars included, keep the default title.
        var title = context.getString(StringRes.defaultDeviceTitle)
        if (device.isSynergyDevice) {
            title = CarStatusParser.getStatusText(device, context)
        } else if (device.isSupportSmartHomeDevice) {
            val text = getSmartHomeStatusText(device, context, displayType)
            if (!text.isBlank()) {
                title = text
            }
        }
        return title
    }

    @JvmStatic
    fun getRelativeTimeLabel(now: Calendar, smsTime: Calendar): Pair<String, String> {
        // A different calendar year always gives a full date. For example, sms on Dec 31 viewed on
        // Jan 1 is "other-date", not "yesterday".
        return if (now[Calendar.YEAR] != smsTime[Calendar.YEAR]) {
            // 不在一年返回绝对时间
            (
                "other-date" to
                    SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(
                        smsTime.time
                    )
                )
        } else {
            // Compares day-of-year within the same year. A difference of exactly 1, such as now
            // day 100 and sms day 99, gives "yesterday". A future day, with a difference of -1,
            // gives "other-date".
            if (now[Calendar.DAY_OF_YEAR] == smsTime[Calendar.DAY_OF_YEAR]) {
                // 今天
                ("today" to SimpleDateFormat("HH:mm", Locale.getDefault()).format(smsTime.time))
            } else if (now[Calendar.DAY_OF_YEAR] - smsTime[Calendar.DAY_OF_YEAR] == 1) {
                // 昨天
                ("yesterday" to SimpleDateFormat("HH:mm", Locale.getDefault()).format(smsTime.time))
            } else {
                // 更早
                (
                    "other-date" to
                        SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()).format(
                            smsTime.time
                        )
                    )
            }
        }
    }

    // 将短信时间格式化为今天/昨天/日期的文案, 时间为0时使用当前时间
    @JvmStatic
    fun formatSmsTime(context: Context?, smsTime: Long): String {
        // A null context gives an empty string before anything is logged.
        if (context == null) return ""

        Logger2.info("CardsUtils", "smsTime : $smsTime")
        val smsCY: Calendar = Calendar.getInstance().apply {
            // A zero timestamp is replaced by the current time, so it always formats as today plus
            // the current HH:mm.
            this.timeInMillis = if (smsTime == 0L) System.currentTimeMillis() else smsTime
        }
        val nowCY: Calendar = Calendar.getInstance()
        val (type, time) = getRelativeTimeLabel(nowCY, smsCY)

        // "today" and "yesterday" prefix the localized word and a space to HH:mm. "other-date"
        // uses the preformatted date as is.
        return when (type) {
            "today" -> context.getString(StringRes.today) + " " + time
            "yesterday" -> context.getString(StringRes.yesterday) + " " + time
            "other-date" -> time
            else -> ""
        }
    }

    /**
     * Return icon resource from a shortcut id.
     *
     * @param type device type
     * @param shortcutId shortcut id, such as "1" for HEADSET or "tv_cast" for TV
     * @return resource string, such as "@drawable/resource"
     */
    @JvmStatic
    fun getShortcutIconRes(type: DeviceType, shortcutId: String): String {
        // Any id not matched in its type's table, and any other device type, falls through to
        // ic_default_button at the end.
        if (type === DeviceType.HEADSET) {
            when (shortcutId) {
                "1" -> return "@drawable/ic_headset_noicecancelling_close"
                "2" -> return "@drawable/ic_headset_noicecancelling_through"
                "3" -> return "@drawable/ic_headset_noicecancelling_weak"
                "4" -> return "@drawable/ic_headset_noicecancelling_strong"
                "5" -> return "@drawable/ic_headset_noicecancelling_strong"
            }
        } else if (type === DeviceType.TV) {
            when (shortcutId) {
                "tv_cast" -> return "@drawable/ic_tv_cast"
                "tv_screenshot" -> return "@drawable/ic_screenshot"
                "tv_power" -> return "@drawable/ic_power"
                "tv_remote" -> return "@drawable/ic_tv_remoter"
            }
        } else if (type === DeviceType.CAR) {
            // Car ids are an instruction name plus "-1" or "-0". For example, CAR_DOOR.instName +
            // "-1" picks the door-open icon and + "-0" the door-close icon. Some instructions map
            // both suffixes to one icon.
            if (shortcutId == InstructionType.CAR_BOOT.instName + "-1" ||
                shortcutId == InstructionType.CAR_BOOT.instName + "-0"
            ) {
                return "@drawable/ic_car_control_command_car_boot"
            } else if (shortcutId == InstructionType.CAR_ENGINE.instName + "-1" ||
                shortcutId == InstructionType.CAR_ENGINE.instName + "-0"
            ) {
                return "@drawable/ic_car_control_command_car_engine"
            } else if (
                shortcutId == InstructionType.CAR_DOOR.instName + "-1"
            ) {
                return "@drawable/ic_car_control_command_car_door_open"
            } else if (shortcutId == InstructionType.CAR_DOOR.instName + "-0") {
                return "@drawable/ic_car_control_command_car_door_close"
            } else if (shortcutId == InstructionType.ALL_WINDOW.instName + "-1") {
                return "@drawable/ic_car_control_command_car_window_open"
            } else if (shortcutId == InstructionType.ALL_WINDOW.instName + "-0") {
                return "@drawable/ic_car_control_command_car_window_close"
            } else if (shortcutId == InstructionType.LEFT_FRONT_WINDOW.instName + "-1") {
                return "@drawable/ic_car_control_command_car_window_open"
            } else if (shortcutId == InstructionType.LEFT_FRONT_WINDOW.instName + "-0") {
                return "@drawable/ic_car_control_command_car_window_close"
            } else if (shortcutId == InstructionType.LEFT_BACK_WINDOW.instName + "-1") {
                return "@drawable/ic_car_control_command_car_window_open"
            } else if (shortcutId == InstructionType.LEFT_BACK_WINDOW.instName + "-0") {
                return "@drawable/ic_car_control_command_car_window_close"
            } else if (shortcutId == InstructionType.RIGHT_FRONT_WINDOW.instName + "-1") {
                return "@drawable/ic_car_control_command_car_window_open"
            } else if (shortcutId == InstructionType.RIGHT_FRONT_WINDOW.instName + "-0") {
                return "@drawable/ic_car_control_command_car_window_close"
            } else if (shortcutId == InstructionType.RIGHT_BACK_WINDOW.instName + "-1") {
                return "@drawable/ic_car_control_command_car_window_open"
            } else if (shortcutId == InstructionType.RIGHT_BACK_WINDOW.instName + "-0") {
                return "@drawable/ic_car_control_command_car_window_close"
            } else if (shortcutId == InstructionType.SUNROOF.instName + "-1" || shortcutId == InstructionType.SUNROOF.instName + "-0") {
                return "@drawable/ic_car_control_command_car_sun_roof"
            } else if (shortcutId == InstructionType.CAR_HORN.instName + "-1" || shortcutId == InstructionType.CAR_HORN.instName + "-0") {
                return "@drawable/ic_car_control_command_car_horn"
            } else if (shortcutId == InstructionType.DOUBLE_FLASH.instName + "-1" || shortcutId == InstructionType.DOUBLE_FLASH.instName + "-0") {
                return "@drawable/ic_car_control_command_car_horn_double_flash"
            } else if (shortcutId == InstructionType.AC_TEMP.instName + "-1" || shortcutId == InstructionType.AC_TEMP.instName + "-0") {
                return "@drawable/ic_car_control_command_car_ac_temp"
            } else if (shortcutId == InstructionType.CAR_HORN_AND_FLASH.instName + "-1" ||
                shortcutId == InstructionType.CAR_HORN_AND_FLASH.instName + "-0"
            ) {
                return "@drawable/ic_car_control_command_car_horn"
            } else if (shortcutId == InstructionType.LOCK_CAR.instName + "-0") {
                return "@drawable/ic_car_control_command_car_door_open"
            } else if (shortcutId == InstructionType.LOCK_CAR.instName + "-1") {
                return "@drawable/ic_car_control_command_car_door_close"
            }
        }
        return "@drawable/ic_default_button"
    }

    @JvmStatic
    fun getCarEnduranceText(context: Context, info: CarStatusInfo?): String {
        // A null info gives "". Otherwise the function returns from inside this block.
        info?.run {
            var text: StringBuilder? = null
            var nUnit = 0
            // Any non-zero mileage, negative values included, counts as present.
            if (oilEnduranceMileage != 0) {
                text = StringBuilder().apply {
                    this.append(context.getString(StringRes.oilEndurance, oilEnduranceMileage))
                    append("\n")
                }
                nUnit++
            }
            if (info.batteryEnduranceMileage != 0) {
                // Reuses the oil builder when present, so the result reads oil line, newline,
                // battery line.
                text = (text ?: StringBuilder()).apply {
                    append(context.getString(StringRes.batteryEndurance, batteryEnduranceMileage))
                }
                nUnit++
            }
            // Fewer than two values gives the fallback text. For example, oil 300 and battery 0
            // gives nUnit 1, and so the fallback.
            if (nUnit < 2) {
                // 不足两项续航数据时返回固定文案
                return context.getString(StringRes.carEnduranceFallback)
            }
            return text?.toString() ?: ""
        }
        return ""
    }

    @JvmStatic
    fun getSmartHomeStatusText(
        device: Device?,
        context: Context,
        displayType: DisplayType,
        smartEngineCompat: SmartEngineCompat = SmartEngineCompat()
    ): String {
        // A null device or one without smart-home support yields "".
        return device?.run {
            if (isSupportSmartHomeDevice) {
                // Without the engine feature, the text depends only on state. No network wins over
                // connection state, and connection state picks connected or disconnected.
                if (!smartEngineCompat.canUseEngineFeature()) {
                    // 按网络及设备连接状态给出文案
                    val smartHomeStatusText = if (!NetworkMonitorWrapper.isNetworkAvailable(context)) {
                        // 网络未连接
                        context.getString(StringRes.networkUnavailable)
                    } else if (isConnected) {
                        // 已连接
                        context.getString(StringRes.deviceConnected)
                    } else {
                        // 未连接
                        context.getString(StringRes.deviceDisconnected)
                    }
                    return smartHomeStatusText
                } else {
                    // 按卡片类型取智能家居状态数据中的文案
                    val statusData = CarStatusParser.getSmartHomeStatusData(this)
                    // Each display type reads its own field from the status data. Unlisted types
                    // use the small-card text, and missing status data gives "".
                    val text = when (displayType) {
                        DisplayType.HOME_CARD -> {
                            statusData?.homeCardStatusText
                        }
                        DisplayType.PACK_CARD -> {
                            statusData?.overallStatusText
                        }
                        DisplayType.SMALL_SINGLE_CARD -> {
                            statusData?.smartCardStatusText
                        }
                        DisplayType.MEDIUM_SINGLE_CARD -> {
                            statusData?.mediumCardStatusText
                        }
                        else -> {
                            statusData?.smartCardStatusText
                        }
                    }
                    return text ?: ""
                }
            }
            ""
        } ?: ""
    }

    @JvmStatic
    fun isTvOrHeadset(type: DeviceType): Boolean {
        // Identity comparison is enough because DeviceType values are compared as single constant
        // instances.
        return type === DeviceType.TV || type === DeviceType.HEADSET
    }

    /**
     * 清除设备的图片文件缓存, 如捷径图标，模式图标，设备图片等
     * @receiver [Device]
     */
    @JvmStatic
    fun Device.clearDeviceImageCache() {
        // Revokes the URI permission of every content URI that getDeviceImageUris finds, through
        // the application context.
        val uriList = getDeviceImageUris()
        uriList.forEach {
            UriBitmapUtils.revokeUriPermissions(it, BaseApplication.context)
        }
    }

    /**
     * 获取设备的图片文件provider Uri, 如捷径图标，模式图标，设备图片等
     * @receiver [Device]
     */
    fun Device.getDeviceImageUris(): List<Uri> {
        // Collects URIs from the device picture, shortcut icons, current and listed mode icons,
        // and the car company image. A value is added only when isContentUri accepts it, and
        // duplicates are kept.
        val urilist = mutableListOf<Uri>()

        if (UriBitmapUtils.isContentUri(devicePictureUrl)) {
            urilist += UriBitmapUtils.parseUri(devicePictureUrl)
        }
        deviceShortCuts.forEach { shortCut ->
            if (UriBitmapUtils.isContentUri(shortCut.iconUri)) {
                urilist += UriBitmapUtils.parseUri(shortCut.iconUri)
            }
            shortCut.getModeData()?.also { modeData ->
                if (UriBitmapUtils.isContentUri(modeData.currValue.icon)) {
                    urilist += UriBitmapUtils.parseUri(modeData.currValue.icon)
                }
                modeData.enumList.forEach { item ->
                    if (UriBitmapUtils.isContentUri(item.icon)) {
                        urilist += UriBitmapUtils.parseUri(item.icon)
                    }
                }
            }
        }
        // car status
        CarStatusParser.getCarStatusInfo(this)?.also { info ->
            info.companyImg?.also { text ->
                if (UriBitmapUtils.isContentUri(text)) {
                    urilist += UriBitmapUtils.parseUri(text)
                }
            }
        }
        Logger2.info("CardsUtils", "find all file provider uri size: ${urilist.size}")
        // Returns a read-only copy of the collected list.
        return urilist.toList()
    }
}
