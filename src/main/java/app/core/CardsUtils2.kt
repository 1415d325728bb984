package app.core

import android.content.Context
import android.net.Uri

import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.oplus.cardparser.utils.DisplayType
import com.oplus.mydevices.domain.entities.cards.InstructionType
import com.oplus.mydevices.domain.entities.device.CarStatusInfo
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object CardsUtils2 {

    @JvmStatic
    @Suppress("TooGenericExceptionCaught")
    fun localizeImageUrls(list: List<Device?>, context: Context): Boolean {
        var transformed = false
        try {
            // A null item, or one that is not DeviceInfo, throws on this cast; the catch then ends
            // the whole loop, so earlier devices stay converted and later ones are left untouched.
            list.forEach { item ->
                val device = item as DeviceInfo
                // 将设备图片地址转为provider的Uri
                device.icon = UriBitmapUtils.transformIconUrlToProviderUri(device.devicePictureUrl, context)

                // 车辆状态中的图片转为provider的Uri
                val status = CarStatusParser.getCarStatusInfo(device)
                status?.run {
                    val url = status.companyImg
                    // Only a non-blank company image is rewritten, and only then is statusData
                    // re-serialized, so other devices keep their status JSON as is.
                    if (url != null && !url.isBlank()) {
                        status.companyImg = UriBitmapUtils.transformIconUrlToProviderUri(url, context)
                        // 转为provider的Uri后, 状态需要重新转化为json
                        device.statusData?.data = status.toJson2() ?: ""
                    }
                }
                // 捷径图标及模式图标转为provider的Uri
                device.shortcuts = device.deviceShortCuts.map { shortcut ->
                    shortcut.iconUri = UriBitmapUtils.transformIconUrlToProviderUri(shortcut.iconUri, context)

                    shortcut.getModeData()?.let { modeData ->
                        // mode img
                        modeData.currValue.icon = UriBitmapUtils.transformIconUrlToProviderUri(modeData.currValue.icon, context)
                        // list
                        modeData.enumList = modeData.enumList.map { modeItem ->
                            modeItem.icon = UriBitmapUtils.transformIconUrlToProviderUri(modeItem.icon, context)
                            modeItem
                        }.toMutableList()
                        // Writes the rewritten icons back into stateData as JSON so the stored
                        // shortcut carries the provider URIs.
                        shortcut.stateData = modeData.toJson2()
                    }
                    shortcut
                }
                // Set after each device completes, so the result is true if at least one device
                // was fully converted before any exception.
                transformed = true
            }
        } catch (e: Exception) {
            Logger2.error("CardsUtils", "doGetHttpImageUrlAsFileIfNeed:", e)
        }
        return transformed
    }

    @JvmStatic
    fun getDeviceDescription(context: Context, device: Device, displayType: DisplayType): String {
        var description = CarStatusParser.getStatusText(device, context)
        if (device.deviceType === DeviceType.CAR) {
            // For cars the status text is replaced only when total endurance mileage is present; a
            // missing car status or mileage keeps the text from above.
            CarStatusParser.getCarStatusInfo(device)?.let { info ->
                info.totalEnduranceMileage?.run {
                    // 剩余总续航
                    val title = context.getString(StringRes.totalEnduranceTitle)
                    description =
                        title + " " + context.getString(StringRes.totalEnduranceValue, this)
                }
            }
        } else if (device.isSupportSmartHomeDevice) {
            // 智能家居状态
            val text = getSmartHomeStatusText(device, context, displayType)
            // A blank smart-home text falls back to the status text computed above.
            if (!text.isBlank()) description = text
        }
        return description
    }

    @JvmStatic
    fun getDeviceIconPlaceholder(): Int {
        Logger2.debug("CardsUtils", "getDeviceIconPlaceholder")
        return DrawableRes.devicePlaceholder
    }

    @JvmStatic
    fun getDeviceIconResStringPlaceholder(): String {
        Logger2.debug("CardsUtils", "getDeviceIconResStringPlaceholder")
        return "@drawable/device_card_place_holder"
    }

    @JvmStatic
    fun getDeviceTitle(context: Context, device: Device, displayType: DisplayType): String {
        // Synergy devices take the status text even when it is blank; smart-home devices keep this
        // default title when their text is blank.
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
        // Different years always use the full date, so a message from Dec 31 viewed on Jan 1 shows
        // as a dated entry, never as yesterday.
        return if (now[Calendar.YEAR] != smsTime[Calendar.YEAR]) {
            // 不在一年返回绝对时间
            (
                "other-date" to
                    SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(
                        smsTime.time
                    )
                )
        } else {
            // Within one year the DAY_OF_YEAR difference decides: 0 is today, 1 is yesterday (e.g.
            // now day 45, sent day 44); a negative or larger difference gets month and day.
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
        if (context == null) return ""

        Logger2.info("CardsUtils", "smsTime : $smsTime")
        val smsCY: Calendar = Calendar.getInstance().apply {
            // A zero time is treated as now, so it always renders as today plus the current time.
            this.timeInMillis = if (smsTime == 0L) System.currentTimeMillis() else smsTime
        }
        val nowCY: Calendar = Calendar.getInstance()
        val (type, time) = getRelativeTimeLabel(nowCY, smsCY)

        // These labels must match the keys returned by getRelativeTimeLabel; any other label
        // yields an empty string.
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
            // Car shortcut ids are an instruction name plus "-1" or "-0"; most pairs share one
            // icon, while doors and windows choose open or closed by the suffix.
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
        // Other device types, and headset or TV ids outside their lists, all get the default
        // button icon.
        return "@drawable/ic_default_button"
    }

    @JvmStatic
    fun getCarEnduranceText(context: Context, info: CarStatusInfo?): String {
        info?.run {
            var text: StringBuilder? = null
            var nUnit = 0
            // A mileage of zero counts as no data for that energy source.
            if (oilEnduranceMileage != 0) {
                text = StringBuilder().apply {
                    this.append(context.getString(StringRes.oilEndurance, oilEnduranceMileage))
                    append("\n")
                }
                nUnit++
            }
            if (info.batteryEnduranceMileage != 0) {
                text = (text ?: StringBuilder()).apply {
                    append(context.getString(StringRes.batteryEndurance, batteryEnduranceMileage))
                }
                nUnit++
            }
            // Both mileages must be nonzero to get the two-line text; e.g. oil 500 with battery 0
            // gives the fallback string.
            if (nUnit < 2) {
                // 不足两项续航数据时返回固定文案
                return context.getString(StringRes.carEnduranceFallback)
            }
            return text?.toString() ?: ""
        }
        return ""
    }

    /**
     * A new SmartEngineCompat is built on each call unless one is passed in.
     */
    @JvmStatic
    fun getSmartHomeStatusText(
        device: Device?,
        context: Context,
        displayType: DisplayType,
        smartEngineCompat: SmartEngineCompat = SmartEngineCompat()
    ): String {
        return device?.run {
            if (isSupportSmartHomeDevice) {
                // Network state is checked before connection, so with no network the text is
                // network unavailable even for a device marked connected.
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
                    // Each card type reads its own status field; unlisted types use the small-card
                    // text, and missing status data gives an empty string.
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
        return type === DeviceType.TV || type === DeviceType.HEADSET
    }

    /**
     * 清除设备的图片文件缓存, 如捷径图标，模式图标，设备图片等
     * @receiver [Device]
     */
    @JvmStatic
    fun Device.clearDeviceImageCache() {
        val uriList = getDeviceImageUris()
        // Revokes provider permissions for every content URI the device refers to, covering the
        // same fields that localizeImageUrls rewrites.
        uriList.forEach {
            UriBitmapUtils.revokeUriPermissions(it, BaseApplication.context)
        }
    }

    /**
     * 获取设备的图片文件provider Uri, 如捷径图标，模式图标，设备图片等
     * @receiver [Device]
     */
    fun Device.getDeviceImageUris(): List<Uri> {
        val urilist = mutableListOf<Uri>()

        // Only content URIs are collected; other URL strings are skipped because they hold no
        // provider permission.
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
        return urilist.toList()
    }
}
