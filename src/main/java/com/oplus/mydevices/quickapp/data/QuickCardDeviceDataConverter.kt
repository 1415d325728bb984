/*
 * Turns a Device into the QuickCardDeviceData that a quick card shows. convertToQuickCardData runs
 * four stages in order: basic info (connection, batteries, type name, display flags), subtitles,
 * abnormal and event states, and then assembly of the card with icon, shortcuts and accent color.
 * Each stage returns a private data class that later stages read, so battery and connection
 * results are worked out once and reused. The only state shared across calls is the lazily loaded
 * shortcut whitelist; every other step depends only on its input and the app context.
 */
package com.oplus.mydevices.quickapp.data

import android.net.Uri
import app.core.AttrIds
import app.core.ColorIds
import app.core.Device
import app.core.FileUtils
import app.core.Logger2
import app.core.StringRes
import app.core.ThemeUtils
import app.core.TslStatusMapping
import app.core.WidgetConstants
import app.core.UriBitmapUtils
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.heytap.mydevices.core.controlcenter.producer.devicestatus.DeviceStatusFactory
import com.oplus.cardparser.utils.devicestatus.GetDeviceStatusFactory
import com.oplus.mydevices.domain.entities.cards.CastStatus
import com.oplus.mydevices.domain.entities.cards.DeviceAbnormalState
import com.oplus.mydevices.domain.entities.cards.DeviceCardDisplayState
import com.oplus.mydevices.domain.entities.cards.DeviceShortcut
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CategoryCode
import com.oplus.mydevices.domain.entities.plugin.DeviceStatus
import org.json.JSONArray

/**
 * 卡片数据转换类
 *
 * 负责将 Device 模型转换为 QuickCardDeviceData，
 * 包含数据解析、默认值处理和格式转换。
 */
object QuickCardDeviceDataConverter {

    private const val TAG = "QuickCardDeviceDataConverter"

    /**
     * Battery types whose entry goes into the "main" battery slot, as against the LEFT and RIGHT
     * earbud slots.
     */
    private val BOX_OR_SINGLE_BATTERY_TYPES = setOf(BatteryType.BOX, BatteryType.SINGLE)

    /**
     * 连接状态集合
     */
    private val CONNECTED_STATES = setOf(
        ConnectState.CONNECTED,
        ConnectState.DISCONNECTING,
        ConnectState.COORDINATED,
        ConnectState.ON_LINE
    )

    /**
     * TWS 耳机设备集合，用于判断多电池显示类型
     */
    private val TWS_DEVICE_KEYS = listOf("HEADSET_TWS", "BT_AIRPODS_TWS")

    /**
     * Narrower than CONNECTED_STATES because it leaves out DISCONNECTING. A TV that is
     * disconnecting therefore still gets its CLOSING cast state reset in adjustTvShortcutStates.
     */
    private val ACTIVE_STATES = setOf(
        ConnectState.CONNECTED,
        ConnectState.ON_LINE,
        ConnectState.COORDINATED
    )

    /**
     * 快捷入口白名单
     * 只有在白名单中的 TSL ID 才会被下发到卡片端
     */
    val shortcutWhitelist: Set<String> by lazy {
        // Read once, on first access, from the app assets. A missing or blank file gives an empty
        // set, and then buildShortcuts filters out every shortcut. Each JSON array element is read
        // with getString, so the file is expected to be a flat array of TSL ids.
        val context = BaseApplication.context
        val jsonText = FileUtils.readAssetText(context, "support/card_short_cut.json")
        if (jsonText.isNullOrBlank()) {
            Logger2.w(TAG, "Shortcut whitelist file is empty or not found")
            emptySet()
        } else {
            val jsonArray = JSONArray(jsonText)
            List(jsonArray.length()) { index -> jsonArray.getString(index) }.toSet()
        }
    }

    /**
     * typeName 映射表：DeviceType + secondaryType -> typeName
     */
    private val TYPE_NAME_BY_MODEL = mapOf(
        (DeviceType.BT_AIRPODS to 2001) to "BT_AIRPODS_TWS",
        (DeviceType.BT_AIRPODS to 2000) to "BT_AIRPODS_A2DP",
        (DeviceType.CAR to 3002) to "DEVICE_CAR_TWO_WHEEL"
    )

    /**
     * typeName 映射表：secondaryType -> typeName
     */
    private val TYPE_NAME_BY_ID = mapOf(
        1003 to "HEADSET_TWS",
        1004 to "HEADSET_TWS",
        1005 to "HEADSET_TWS",
        1001 to "HEADSET_NECK",
        2000 to "BT_DEVICE_HEADSET",
        2001 to "BT_DEVICE_A2DP",
        2002 to "BT_DEVICE_CAR",
        2003 to "BT_DEVICE_HANDLE",
        2008 to "BT_DEVICE_HANDLE_ZK",
        2004 to "BT_DEVICE_FLASH"
    )

    /**
     * 将 Device 转换为 QuickCardDeviceData
     *
     * @param device 原始设备数据
     * @param isFromOnReceiver 标识是否来自广播触发
     * @return QuickCardDeviceData 转换后的卡片数据
     */
    fun convertToQuickCardData(
        device: Device,
        isFromOnReceiver: Boolean
    ): QuickCardDeviceData {
        // The order is fixed: subtitles need the deviceType from basicInfo, and states need
        // basicInfo as well.
        val basicInfo = buildDeviceBasicInfo(device)
        val subTitles = buildDeviceSubTitles(device, basicInfo.deviceType, isFromOnReceiver)
        val states = buildDeviceStates(device, basicInfo)

        return buildQuickCardData(
            device = device,
            basicInfo = basicInfo,
            subTitles = subTitles,
            states = states
        )
    }

    /**
     * Connection is resolved first because buildBatteryInfoResult blanks all batteries when the
     * device is not connected. That in turn makes the display flags and the multi-battery info
     * false or empty.
     */
    private fun buildDeviceBasicInfo(device: Device): DeviceBasicInfo {
        val deviceType = device.deviceType
        val connectState = device.deviceConnectState
        val isConnected = isConnected(connectState)
        val batteryInfo = buildBatteryInfoResult(device.batteryList, isConnected)
        val baseTypeName = resolveTypeName(deviceType, device.secondaryType)
        val displayFlags = buildDisplayFlags(deviceType, isConnected, batteryInfo)
        val mutiBatteryInfo = buildMutiBatteryInfo(baseTypeName, batteryInfo)
        return DeviceBasicInfo(
            deviceType = deviceType,
            connectState = connectState,
            isConnected = isConnected,
            batteryInfo = batteryInfo,
            baseTypeName = baseTypeName,
            displayFlags = displayFlags,
            mutiBatteryInfo = mutiBatteryInfo
        )
    }

    /**
     * The base status only exists for DeviceInfo devices. The two smart-home variants come from
     * the primary and the fallback TSL mapping tables, and each falls back to the base status on
     * its own.
     */
    private fun buildDeviceSubTitles(
        device: Device,
        deviceType: DeviceType,
        isFromOnReceiver: Boolean
    ): DeviceSubTitles {
        val baseStatus = if (device is DeviceInfo) {
            DeviceStatusFactory.getDeviceStatus(device, isFromOnReceiver)
        } else {
            null
        }
        val smartHomeSubTitle = applySmartHomeMapping(
            device = device,
            deviceType = deviceType,
            baseStatus = baseStatus
        ) { type, deviceModelId ->
            SubTitleTslMappingConfig.getMappings(type, deviceModelId)
        }
        val smartHome4x2SubTitle = applySmartHomeMapping(
            device = device,
            deviceType = deviceType,
            baseStatus = baseStatus
        ) { type, deviceModelId ->
            SubTitleTslMappingConfig.getFallbackMappings(type, deviceModelId)
        }
        return DeviceSubTitles(
            finalSubTitle = baseStatus,
            finalSmartHomeSubTitle = smartHomeSubTitle,
            finalSmartHome4x2SubTitle = smartHome4x2SubTitle
        )
    }

    /**
     * 智能家居设备按 TSL 映射生成副标题，无映射或映射结果为空时沿用原副标题
     */
    private fun applySmartHomeMapping(
        device: Device,
        deviceType: DeviceType,
        baseStatus: DeviceStatus?,
        mappingProvider: (DeviceType, String) -> List<TslStatusMapping>
    ): DeviceStatus? {
        // Devices that are not smart-home devices, and devices with no mappings, keep the unmapped
        // subtitle, which may be null.
        if (device !is DeviceInfo || !device.isSupportSmartHomeDevice) {
            return baseStatus
        }
        val mappings = mappingProvider(deviceType, device.deviceModelId)
        if (mappings.isEmpty()) {
            return baseStatus
        }
        // A null result from the mapper also falls back to the base status, so a mapping can
        // replace a subtitle but never erase it.
        return SubTitleTslMapper.applySubTitle(device, baseStatus, mappings) ?: baseStatus
    }

    private fun buildDeviceStates(
        device: Device,
        basicInfo: DeviceBasicInfo
    ): DeviceStates {
        val abnormalInfo = buildAbnormalInfo(device)
        val isAnyEvent = isAnyEvent(basicInfo.deviceType, device)
        return DeviceStates(
            abnormalInfo = abnormalInfo,
            isAnyEvent = isAnyEvent
        )
    }

    private fun buildQuickCardData(
        device: Device,
        basicInfo: DeviceBasicInfo,
        subTitles: DeviceSubTitles,
        states: DeviceStates
    ): QuickCardDeviceData {
        // The theme color string has the two characters after "#" removed, for example "#FF3366CC"
        // becomes "#3366CC". Strings that are shorter than four characters or have no leading "#"
        // give a null color.
        val themeColor = ThemeUtils.getColorHexString(
            BaseApplication.context,
            AttrIds.accentColor,
            ColorIds.defaultAccentColor
        )
        // 去掉 # 之后的前两位字符
        val accentColor = if (themeColor.startsWith("#") && themeColor.length >= 4) {
            "#" + themeColor.substring(3)
        } else {
            null
        }
        // isShowSubTitle is always the inverse of showBattery, so a card shows either battery
        // levels or a subtitle, never both.
        return QuickCardDeviceData(
            id = device.myDeviceId,
            name = device.deviceName,
            icon = buildPictureUri(device),
            modelId = device.deviceModelId,
            connectState = basicInfo.connectState.name,
            subTitle = subTitles.finalSubTitle,
            smartHome4x2SubTitle = subTitles.finalSmartHome4x2SubTitle,
            smartHomeSubTitle = subTitles.finalSmartHomeSubTitle,
            packageName = device.deviceAppPackage,
            shortcuts = buildShortcuts(
                device = device,
                deviceType = basicInfo.deviceType,
                connectState = basicInfo.connectState
            ),
            type = basicInfo.baseTypeName,
            isShowBattery = basicInfo.displayFlags.showBattery,
            isShowSubTitle = !basicInfo.displayFlags.showBattery,
            isConnected = basicInfo.isConnected,
            batteryLeft = basicInfo.batteryInfo.left,
            batteryRight = basicInfo.batteryInfo.right,
            batteryMain = basicInfo.batteryInfo.main,
            batteryMin = basicInfo.batteryInfo.min,
            isAnyBattery = basicInfo.batteryInfo.isAnyBattery,
            isSupportMutiBattery = basicInfo.mutiBatteryInfo.isSupport,
            mutiBatteryType = basicInfo.mutiBatteryInfo.type,
            abnormalState = states.abnormalInfo.state,
            abnormalText = states.abnormalInfo.text,
            isAnyEvent = states.isAnyEvent,
            color = accentColor
        ).also { cardData ->
            cardData.deviceType = basicInfo.deviceType
            cardData.secondaryType = device.secondaryType
            // deviceType, secondaryType, displayState and originalIconUri are set after
            // construction rather than passed to the constructor. displayState uses multi-battery
            // support as the headset signal.
            cardData.displayState = DeviceCardDisplayState.fromDeviceData(
                type = basicInfo.deviceType,
                hasHeadset = basicInfo.mutiBatteryInfo.isSupport,
                connectState = basicInfo.connectState,
                hasBattery = basicInfo.displayFlags.showBattery
            )
            // This keeps the raw picture URL, while icon may hold the rewritten content URI from
            // buildPictureUri.
            cardData.originalIconUri = device.devicePictureUrl
        }
    }

    private data class AbnormalInfo(
        val state: DeviceAbnormalState,
        val text: String
    )

    private fun buildBatteryInfoResult(
        batteryList: List<BatteryInfo>,
        isConnected: Boolean
    ): BatteryInfoResult {
        /**
         * When the device is not connected, every slot is null and isAnyBattery is false, whatever
         * batteryList holds.
         */
        if (!isConnected) {
            return BatteryInfoResult(null, null, null, null, false)
        }
        /**
         * Levels outside 1..100 are dropped, so a 0 or 101 reading counts as no battery. Only the
         * first valid entry of each type is used.
         */
        val validList = batteryList.filter { it.value in 1..100 }
        val singleOrLeftBattery = validList.firstOrNull { it.batteryType == BatteryType.LEFT }
        val rightBattery = validList.firstOrNull { it.batteryType == BatteryType.RIGHT }
        val boxOrSingleBattery = validList.firstOrNull { it.batteryType in BOX_OR_SINGLE_BATTERY_TYPES }
        /**
         * min is the lower of left and right. Only when both are missing does it fall back to the
         * main battery. Example: left 40, right 70, box 90 gives min 40; with only a box at 90,
         * min is 90.
         */
        val minBattery = listOfNotNull(singleOrLeftBattery, rightBattery)
            .minByOrNull { it.value } ?: boxOrSingleBattery
        return BatteryInfoResult(
            left = singleOrLeftBattery,
            right = rightBattery,
            main = boxOrSingleBattery,
            min = minBattery,
            isAnyBattery = validList.isNotEmpty()
        )
    }

    private fun buildDisplayFlags(
        deviceType: DeviceType,
        isConnected: Boolean,
        batteryInfo: BatteryInfoResult
    ): DisplayFlags {
        val isShowBatteryValue = shouldShowBattery(deviceType, isConnected, batteryInfo)
        return DisplayFlags(showBattery = isShowBatteryValue)
    }

    private fun buildMutiBatteryInfo(
        baseTypeName: String,
        batteryInfo: BatteryInfoResult
    ): MutiBatteryInfo {
        // Support is true for a device with a TWS type name even when it has no valid batteries.
        // In that case type is the empty string.
        val isMutiBatteryInfo = batteryInfo.left != null ||
            batteryInfo.right != null ||
            batteryInfo.main?.batteryType == BatteryType.BOX ||
            TWS_DEVICE_KEYS.contains(baseTypeName)

        return MutiBatteryInfo(
            isSupport = isMutiBatteryInfo,
            type = if (isMutiBatteryInfo) {
                joinBatteryTypes(batteryInfo.main, batteryInfo.left, batteryInfo.right)
            } else {
                ""
            }
        )
    }

    private data class BatteryInfoResult(
        val left: BatteryInfo?,
        val right: BatteryInfo?,
        val main: BatteryInfo?,
        val min: BatteryInfo?,
        val isAnyBattery: Boolean
    )

    private data class DisplayFlags(
        val showBattery: Boolean
    )

    private data class MutiBatteryInfo(
        val isSupport: Boolean,
        val type: String
    )

    private data class DeviceBasicInfo(
        val deviceType: DeviceType,
        val connectState: ConnectState,
        val isConnected: Boolean,
        val batteryInfo: BatteryInfoResult,
        val baseTypeName: String,
        val displayFlags: DisplayFlags,
        val mutiBatteryInfo: MutiBatteryInfo
    )

    private data class DeviceSubTitles(
        val finalSubTitle: DeviceStatus?,
        val finalSmartHomeSubTitle: DeviceStatus?,
        val finalSmartHome4x2SubTitle: DeviceStatus?
    )

    private data class DeviceStates(
        val abnormalInfo: AbnormalInfo,
        val isAnyEvent: Boolean
    )

    /**
     * Used only through buildDisplayFlags; its result decides between battery and subtitle
     * display.
     */
    private fun shouldShowBattery(
        deviceType: DeviceType,
        isConnected: Boolean,
        batteryInfo: BatteryInfoResult
    ): Boolean {
        // 未连接状态不显示电量
        if (!isConnected) return false

        return when (deviceType) {
            // A car shows its battery only while the main battery reports charging. Left and right
            // batteries are ignored for cars.
            DeviceType.CAR -> batteryInfo.main?.charge == true
            else -> batteryInfo.main != null || batteryInfo.left != null || batteryInfo.right != null
        }
    }

    /**
     * 解析 typeName
     *
     * 获取规则：优先按映射表查找，未命中时使用 deviceType.name
     *
     * @param deviceType 设备类型
     * @param secondaryType 二级类型
     * @return String 解析后的 typeName
     */
    private fun resolveTypeName(deviceType: DeviceType, secondaryType: Int?): String =
        lookupTypeName(deviceType, secondaryType, deviceType.name)

    /**
     * The exact pair table is checked before the secondaryType table, so the pair wins. Example:
     * BT_AIRPODS with 2001 gives "BT_AIRPODS_TWS", whereas 2001 alone would give "BT_DEVICE_A2DP".
     * A null secondaryType skips both tables.
     */
    private fun lookupTypeName(
        deviceType: DeviceType?,
        secondaryType: Int?,
        fallbackName: String
    ): String {
        val pairKey: Pair<DeviceType,Int>? = if (deviceType == null || secondaryType == null) null
            else Pair<DeviceType,Int>(deviceType, secondaryType)
        // 1) 先按 (deviceType, secondaryType) 精确映射
        if (pairKey != null) {
            TYPE_NAME_BY_MODEL[pairKey]?.let { return it }
        }

        // 2) 再按 secondaryType 映射
        secondaryType?.let { sec ->
            TYPE_NAME_BY_ID[sec]?.let { return it }
        }

        // 3) 最后使用传入的默认值（通常为 deviceType.name）
        return fallbackName
    }

    /**
     * 构建预警信息
     *
     * 检查条件顺序（有序）：
     * 1. 检查网络状态
     * 2. 检查系统时间
     *
     * @param device 原始设备数据
     * @return AbnormalInfo 预警状态和文案，无异常时返回 NONE
     */
    private fun buildAbnormalInfo(device: Device): AbnormalInfo {
        // Non-smart-home devices always get NONE with empty text. For the others the network is
        // checked before system time, so when both conditions hold, NETWORK_ERROR is reported.
        if (!device.isSupportSmartHomeDevice) {
            return AbnormalInfo(DeviceAbnormalState.NONE, "")
        }

        val context = BaseApplication.context

        // 1. 检查网络状态
        if (!NetworkMonitorWrapper.isNetworkAvailable(context)) {
            return AbnormalInfo(
                DeviceAbnormalState.NETWORK_ERROR,
                context.getString(StringRes.networkError)
            )
        }

        // 2. 检查系统时间
        if (device is DeviceInfo && device.systemTimeError) {
            return AbnormalInfo(
                DeviceAbnormalState.TIME_ERROR,
                context.getString(StringRes.systemTimeError)
            )
        }

        // 3. 正常状态
        return AbnormalInfo(DeviceAbnormalState.NONE, "")
    }

    /**
     * 构建图标 URI
     * 如果是 content:// Uri，截取 lastPathSegment 并转换为新的 Uri
     */
    private fun buildPictureUri(device: Device): String {
        // Non-content URLs pass through unchanged. Content URIs are rebuilt under the widget
        // authority with only their last path segment kept.
        val url = device.devicePictureUrl
        if (!UriBitmapUtils.isContentUri(url)) {
            return url
        }

        // A content URI that ends in "/" has no usable segment, and then the original URL is
        // returned.
        val lastSegment = getLastPathSegment(url) ?: return url

        return Uri.Builder()
            .scheme("content")
            .authority(WidgetConstants.instance.authority)
            .appendPath(lastSegment)
            .build()
            .toString()
    }

    /**
     * 获取 URI 的最后一个路径段
     */
    private fun getLastPathSegment(uriString: String): String? {
        val lastSlash = uriString.lastIndexOf('/')
        return if (lastSlash >= 0 && lastSlash != uriString.length - 1) {
            uriString.substring(lastSlash + 1)
        } else null
    }

    private fun buildShortcuts(
        device: Device,
        deviceType: DeviceType,
        connectState: ConnectState
    ): List<DeviceShortcut> =
        buildList {
            // TSL items are added before device shortcuts. distinctBy keeps the first entry for
            // each id, so a TSL value overrides a shortcut state that has the same id.
            device.tSLItemList?.forEach { tsl ->
                val value = when (val rawValue = tsl.value) {
                    // A null TSL value becomes 0. String values are turned into Boolean, Int or
                    // kept as String by parseValue, and any other value is passed through as it
                    // is.
                    null -> 0
                    is String -> parseValue(rawValue)
                    else -> rawValue
                }
                add(DeviceShortcut(tsl.id, value))
            }
            device.deviceShortCuts.forEach { sc -> add(DeviceShortcut(sc.id, sc.state)) }
        }
        .distinctBy { it.id }  // 去重：保持顺序，相同 id 只保留第一个
        .filter { it.id in shortcutWhitelist }  // 根据白名单过滤 shortcuts 数据
        .let { shortcuts ->
            adjustTvShortcutStates(shortcuts, deviceType, connectState)
        }

    private fun adjustTvShortcutStates(
        shortcuts: List<DeviceShortcut>,
        deviceType: DeviceType,
        connectState: ConnectState
    ): List<DeviceShortcut> {
        // This changes only the TV status shortcut, and only when all guards pass: the device is a
        // TV, the shortcut is present, its state is numeric and equals CLOSING, and the connect
        // state is not active. Otherwise the list is returned as it is.
        if (deviceType != DeviceType.TV) return shortcuts
        val tvKey = CategoryCode.TV.statusKey
        val tvShortcut = shortcuts.firstOrNull { it.id == tvKey } ?: return shortcuts
        val stateValue = (tvShortcut.state as? Number)?.toInt() ?: return shortcuts
        if (stateValue != CastStatus.CLOSING.value) return shortcuts
        if (connectState in ACTIVE_STATES) return shortcuts

        // Every other shortcut keeps its position and value; only the TV status entry is copied
        // with the OFF state.
        val adjusted = shortcuts.map {
            if (it.id == tvKey) it.copy(state = CastStatus.OFF.value) else it
        }
        return adjusted
    }

    /**
     * A null state is not in the set, so it counts as disconnected.
     */
    private fun isConnected(deviceConnectState: ConnectState?): Boolean {
        return deviceConnectState in CONNECTED_STATES
    }

    private fun joinBatteryTypes(
        boxOrSingleBattery: BatteryInfo?,
        singleOrLeftBattery: BatteryInfo?,
        rightBattery: BatteryInfo?
    ): String {
        // The parts are joined in the fixed order BOX, LEFT, RIGHT, with "_" between them. A main
        // battery is labelled BOX even when its type is SINGLE. Example: main and right present
        // gives "BOX_RIGHT"; only left gives "LEFT".
        return listOfNotNull(
            if (boxOrSingleBattery != null) "BOX" else null,
            if (singleOrLeftBattery != null) "LEFT" else null,
            if (rightBattery != null) "RIGHT" else null
        ).joinToString("_")
    }

    /**
     * Examples: "TRUE" gives true, "42" gives 42, "3.5" stays a String. A number beyond Int range
     * makes toIntOrNull return null, so it also stays a String.
     */
    fun parseValue(value: String): Any {
        return when {
            value.equals("true", ignoreCase = true) -> true
            value.equals("false", ignoreCase = true) -> false
            value.toIntOrNull() != null -> value.toInt()
            else -> value
        }
    }

    /**
     * Only cameras can report an event, and only while connected. For a camera, the flag is true
     * when the overview status eventTag equals 2.
     */
    private fun isAnyEvent(deviceType: DeviceType, device: Device): Boolean =
        when (deviceType) {
            DeviceType.CAMERA -> {
                if (device.isConnected) {
                    val status = GetDeviceStatusFactory.getOverviewCardStatus(device as DeviceInfo)
                    status.eventTag == 2
                } else {
                    false
                }
            }
            else -> false
        }

}
