/*
 * Builds the app's DeviceInfo records from Android BluetoothDevice objects, either as an AirPods
 * card with batteries, noise-control shortcuts and TSL properties, or as a generic Bluetooth
 * device with one battery level. For AirPods, toAirPodsDeviceInfo first awaits fetchDeviceInfo for
 * the model name and six-slot battery array. It then picks a mask and icon type, live from the
 * adapter when connected or from mainSku otherwise. Those values feed buildBatteryInfoList,
 * buildTslItems, getShortCuts and getShortCutMenus. Noise modes read from the adapter are turned
 * by mapNoiseModeCode into the same ids ("5", "10", "1", "2") that the shortcut builders assign.
 */
package com.heytap.mydevices.core.bluetooth

import aa.wj

import app.core.AppLogger
import util.DeviceIconHelper
import util.DeviceMaskHelper
import util.DeviceNameHelper

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context

import com.heytap.mydevices.common.BaseApplication
import com.oplus.mydevices.domain.entities.cards.Shortcut
import com.oplus.mydevices.domain.entities.compat.ShortcutMenu
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SourceType
import com.oplus.mydevices.domain.entities.device.TSLItem

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Read once when the file's top-level properties initialise and shared by both converters to
 * construct DeviceIconHelper.
 */
internal val appContext: Context = BaseApplication.context

/**
 * Six slots in the layout buildBatteryInfoList expects: levels 1, 1, 1 and states 1, 1, 1, so each
 * part would read as level 1 and charging.
 */
internal val defaultBatteryInfo = intArrayOf(1, 1, 1, 1, 1, 1)

/**
 * Starts a fresh scope on the dispatcher from wj.b() instead of using the caller's coroutine, so
 * the two lookups run in parallel.
 */
internal suspend fun fetchDeviceInfo(device: BluetoothDevice, address: String): Pair<String, IntArray> =
    CoroutineScope(wj.b()).let { scope ->
        val modelDeferred = scope.async { OplusBluetoothAdapterWrapper.getDeviceModel(device) }
        val batteryDeferred = scope.async { OplusBluetoothAdapterWrapper.getBatteryInfo(address) }
        // Awaiting both deferreds means the function suspends until the slower lookup finishes. If
        // either lookup throws, the exception is rethrown here.
        val productId = modelDeferred.await()
        val batteryInfo = batteryDeferred.await()
        AppLogger.log("fetchDeviceInfo productId：$productId batteryInfo ${batteryInfo.contentToString()}")
        productId to batteryInfo
    }

// Levels of left, right and case sit at 0..2, their states at 3..5; a state of 1 means charging,
// parts whose state is 4 are skipped. Icon type 2000 stands for a single-unit device.
internal fun buildBatteryInfoList(iconType: Int, batInfoIntArray: IntArray): List<BatteryInfo> {
    // Example: iconType 2000 with [80, 0, 0, 1, 0, 0] gives one SINGLE entry at level 80,
    // charging. Unlike the other branch, this one does not filter on level > 0 or state 4. The
    // array must hold at least six entries in either branch.
    return if (iconType == 2000) {
        listOf(
            BatteryInfo(
                BatteryType.SINGLE,
                batInfoIntArray[0],
                batInfoIntArray[3] == 1
            )
        )
    } else {
        // Example: [70, 60, 0, 1, 4, 0] gives only LEFT at 70, charging. RIGHT is dropped for
        // state 4, and BOX is dropped for level 0. The list can end up empty.
        ArrayList<BatteryInfo>().apply {
            if (batInfoIntArray[3] != 4 && batInfoIntArray[0] > 0) {
                add(
                    BatteryInfo(
                        BatteryType.LEFT,
                        batInfoIntArray[0],
                        batInfoIntArray[3] == 1
                    )
                )
            }
            if (batInfoIntArray[4] != 4 && batInfoIntArray[1] > 0) {
                add(
                    BatteryInfo(
                        BatteryType.RIGHT,
                        batInfoIntArray[1],
                        batInfoIntArray[4] == 1
                    )
                )
            }
            if (batInfoIntArray[5] != 4 && batInfoIntArray[2] > 0) {
                add(
                    BatteryInfo(
                        BatteryType.BOX,
                        batInfoIntArray[2],
                        batInfoIntArray[5] == 1
                    )
                )
            }
        }
    }
}

/**
 * Wraps the adapter's single level as one SINGLE entry. The charging flag is always false because
 * no state is read.
 */
internal fun getSingleBatteryInfo(address: String): List<BatteryInfo> {
    val batInfoIntArray = OplusBluetoothAdapterWrapper.getBatteryLevel(address)
    return listOf(
        BatteryInfo(
            BatteryType.SINGLE,
            batInfoIntArray,
            false
        )
    )
}

/**
 * An empty list means no noise control. Otherwise noise cancellation is always first, and
 * adaptive, off and transparency follow in that fixed order when the mask supports them. The ids
 * match the outputs of mapNoiseModeCode.
 */
fun getShortCuts(mask: Int): List<Shortcut> {
    AppLogger.logWithTag("BluetoothDeviceExt", "getShortCuts: mask $mask")
    val shortCuts: MutableList<Shortcut> = ArrayList()
    if (!DeviceMaskHelper.parse(mask).supportsNoiseControl()) {
        return shortCuts
    }

    shortCuts.add(
        Shortcut(
            "5",
            "降噪",
            null,
            null,
            "com.heytap.mydevices.setgate",
            null,
            false,
            0,
            1,
            null,
            0,
            null
        )
    )
    if (DeviceMaskHelper.parse(mask).supportsAdaptive()) {
        shortCuts.add(
            Shortcut(
                "10",
                "自适应",
                null,
                null,
                "com.heytap.mydevices.setgate",
                null,
                false,
                0,
                1,
                null,
                0,
                null
            )
        )
    }
    // This entry differs from the other three only in its eleventh argument, 1 instead of 0.
    if (DeviceMaskHelper.parse(mask).supportsOff()) {
        shortCuts.add(
            Shortcut(
                "1",
                "关闭",
                null,
                null,
                "com.heytap.mydevices.setgate",
                null,
                false,
                0,
                1,
                null,
                1,
                null
            )
        )
    }
    if (DeviceMaskHelper.parse(mask).supportsTransparency()) {
        shortCuts.add(
            Shortcut(
                "2",
                "通透",
                null,
                null,
                "com.heytap.mydevices.setgate",
                null,
                false,
                0,
                1,
                null,
                0,
                null
            )
        )
    }
    return shortCuts
}

/**
 * Same gating and ordering as getShortCuts, so shortcut list and menu list stay index-aligned for
 * the same mask.
 */
fun getShortCutMenus(mask: Int): List<ShortcutMenu> {
    AppLogger.logWithTag("BluetoothDeviceExt", "getShortCuts: mask $mask")
    val shortCuts: MutableList<ShortcutMenu> = ArrayList()
    if (!DeviceMaskHelper.parse(mask).supportsNoiseControl()) {
        return shortCuts
    }

    shortCuts.add(
        ShortcutMenu(
            "5",
            "降噪",
            "null",
            0,
            0,
            "com.heytap.mydevices.setgate",
            1,
            null,
            null,
            0,
            "null",
            0
        )
    )
    if (DeviceMaskHelper.parse(mask).supportsAdaptive()) {
        shortCuts.add(
            ShortcutMenu(
                "10",
                "自适应",
                "null",
                0,
                0,
                "com.heytap.mydevices.setgate",
                1,
                null,
                null,
                0,
                "null",
                0
            )
        )
    }
    if (DeviceMaskHelper.parse(mask).supportsOff()) {
        shortCuts.add(
            ShortcutMenu(
                "1",
                "关闭",
                "null",
                0,
                0,
                "com.heytap.mydevices.setgate",
                1,
                null,
                null,
                0,
                "null",
                0
            )
        )
    }
    if (DeviceMaskHelper.parse(mask).supportsTransparency()) {
        shortCuts.add(
            ShortcutMenu(
                "2",
                "通透",
                "null",
                0,
                0,
                "com.heytap.mydevices.setgate",
                1,
                null,
                null,
                0,
                "null",
                0
            )
        )
    }
    return shortCuts
}

/**
 * Emits level and charging pairs only for parts that pass the same filter as buildBatteryInfoList,
 * then always appends noise mode and wear status. Example: a dual device with [70, 60, 50, 0, 1,
 * 4] yields 1281 at 70 not charging, then 1282 at 60 charging; the case is skipped.
 */
fun buildTslItems(
    iconType: Int,
    batInfoIntArray: IntArray,
    address: String,
    mask: Int
): List<TSLItem> {
    val tslList = mutableListOf<TSLItem>()
    if (iconType == 2000) {
        if (batInfoIntArray[0] > 0 && batInfoIntArray[3] != 4) {
            // The single-unit battery and the case of a two-bud device share the 1280 keys, so a
            // consumer cannot tell them apart by key alone.
            tslList.add(TSLItem("batteryLevel_1280_1", batInfoIntArray[0]))
            tslList.add(TSLItem("batteryCharging_1280_2", batInfoIntArray[3] == 1))
        }
        // Config key 4 is read from the adapter on every build. Example: a raw value of 3 becomes
        // mode 2 via mapNoiseModeCode.
        val bt2 = mapNoiseModeCode(
            OplusBluetoothAdapterWrapper.getConfigValue(
                address,
                4
            )
        )
        tslList.add(TSLItem("smartNoiseCancellingMode_16128_2", bt2))
        tslList.add(TSLItem("earphoneWearStatus_16128_4", DeviceMaskHelper.parse(mask).isWearing()))
    } else {
        // Left uses slots 0/3, right 1/4 and case 2/5, matching buildBatteryInfoList.
        if (batInfoIntArray[3] != 4 && batInfoIntArray[0] > 0) {
            tslList.add(TSLItem("batteryLevel_1281_1", batInfoIntArray[0]))
            tslList.add(TSLItem("batteryCharging_1281_2", batInfoIntArray[3] == 1))
        }
        if (batInfoIntArray[4] != 4 && batInfoIntArray[1] > 0) {
            tslList.add(TSLItem("batteryLevel_1282_1", batInfoIntArray[1]))
            tslList.add(TSLItem("batteryCharging_1282_2", batInfoIntArray[4] == 1))
        }
        if (batInfoIntArray[5] != 4 && batInfoIntArray[2] > 0) {
            tslList.add(TSLItem("batteryLevel_1280_1", batInfoIntArray[2]))
            tslList.add(TSLItem("batteryCharging_1280_2", batInfoIntArray[5] == 1))
        }
        val bt2 = mapNoiseModeCode(
            OplusBluetoothAdapterWrapper.getConfigValue(
                address,
                4
            )
        )
        tslList.add(TSLItem("smartNoiseCancellingMode_16128_2", bt2))
        tslList.add(TSLItem("earphoneWearStatus_16128_4", DeviceMaskHelper.parse(mask).isWearing()))
    }
    return tslList
}

// Inverse of mapNoiseModeCode: turns a shortcut mode id back into the adapter's noise-control value.
fun mapDeviceTypeCode(remoteClass: Int): Int {
    // Example: shortcut id 5 gives adapter value 2. Ids not listed, including 1, give 1.
    return when (remoteClass) {
        2 -> 3
        5 -> 2
        10 -> 4
        else -> 1
    }
}

suspend fun BluetoothDevice.toAirPodsDeviceInfo(
    mainSku: DeviceInfo?,
    status: Int
): DeviceInfo {
    val ky = DeviceIconHelper(appContext)
    // Only the four standard profile states are mapped directly. Any other status falls back to
    // asking the adapter for the current state.
    val connectState = when (status) {
        BluetoothProfile.STATE_DISCONNECTED -> ConnectState.DISCONNECTED
        BluetoothProfile.STATE_CONNECTING -> ConnectState.CONNECTING
        BluetoothProfile.STATE_CONNECTED -> ConnectState.CONNECTED
        BluetoothProfile.STATE_DISCONNECTING -> ConnectState.DISCONNECTING
        else -> OplusBluetoothAdapterWrapper.getConnectState(address)
    }
    val isConnected = OplusBluetoothAdapterWrapper.isConnected(connectState)
    // Runs even when disconnected, so the model and battery arrays may come from stale adapter
    // data in that case.
    val (productId, batteryInfoIntArray) = fetchDeviceInfo(this, address)
    AppLogger.logWithTag(
        "BluetoothDeviceExt",
        "toAirPodsDeviceInfo: productId = $productId，batteryInfo: ${batteryInfoIntArray.contentToString()}"
    )
    val iconType: Int
    val mask: Int
    // When connected, the live mask decides between 2000 (single earphone) and 2001. When
    // disconnected, the stored mainSku values are used, falling back to mask -1 and icon type 2001
    // if mainSku is null.
    if (isConnected) {
        mask = OplusBluetoothAdapterWrapper.getDeviceMask(this)
        iconType = if (DeviceMaskHelper.parse(mask).isSingleEarphone()) {
            2000
        } else {
            2001
        }
    } else {
        mask = mainSku?.deviceMask ?: -1
        iconType = mainSku?.secondaryType ?: 2001
    }
    AppLogger.logWithTag("BluetoothDeviceExt", "toAirPodsDeviceInfo: mask = $mask")
    val deviceType = getAirPodsModelNumber(productId)
    // A2084 and A2932 come from the Pro 1, Pro 2 and Pro 3 names in getAirPodsModelNumber. Only
    // those pass true to getAirPodsIcon.
    val specType = if (deviceType == "A2932" || deviceType == "A2084") {
        1
    } else {
        0
    }
    val btIconText = ky.getAirPodsIcon(iconType, specType == 1)
    AppLogger.logWithTag("BluetoothDeviceExt", "toAirPodsDeviceInfo: btIcon = $btIconText")

    // The same model number fills three fields and the same icon fills two. The one mask value
    // drives the TSL items, shortcuts, menus and the mask field, so all four agree.
    return DeviceInfo(
        OplusBluetoothAdapterWrapper.getDeviceId(address),
        DeviceNameHelper.getDeviceName(this),
        btIconText,
        btIconText,
        deviceType,
        deviceType,
        null,
        address,
        deviceType,
        null,
        isConnected,
        false,
        connectState,
        0L,
        0L,
        false,
        null,
        "com.heytap.mydevices",
        null,
        null,
        null,
        null,
        "com.heytap.mydevices.setgate",
        0,
        buildTslItems(iconType, batteryInfoIntArray, address, mask),
        null,
        null,
        getShortCuts(mask),
        DeviceInfo.DeviceStatusData(
            batteryInfo = buildBatteryInfoList(iconType, batteryInfoIntArray)
        ),
        null,
        mask,
        0,
        12,
        false,
        8,
        DeviceType.BT_AIRPODS,
        SourceType.BLUETOOTH,
        DeviceInfo.CardData(
            0,
            -1,
            getShortCutMenus(mask)
        ),
        iconType
    )
}

/**
 * Non-suspending. The icon type comes from DeviceIconHelper instead of the mask, and no shortcuts
 * or card data are built.
 */
fun BluetoothDevice.toDeviceInfo(status: Int): DeviceInfo {
    val ky = DeviceIconHelper(appContext)
    val iconType = ky.getIconType(this)
    val btIcon = ky.getIconByType(iconType)
    val connectState = when (status) {
        BluetoothProfile.STATE_DISCONNECTED -> ConnectState.DISCONNECTED
        BluetoothProfile.STATE_CONNECTING -> ConnectState.CONNECTING
        BluetoothProfile.STATE_CONNECTED -> ConnectState.CONNECTED
        BluetoothProfile.STATE_DISCONNECTING -> ConnectState.DISCONNECTING
        else -> OplusBluetoothAdapterWrapper.getConnectState(address)
    }
    val isConnected = OplusBluetoothAdapterWrapper.isConnected(connectState)

    // getBatteryLevel is called separately for the TSL item and inside getSingleBatteryInfo.
    return DeviceInfo(
        OplusBluetoothAdapterWrapper.getDeviceId(address),
        DeviceNameHelper.getDeviceName(this),
        btIcon,
        btIcon,
        "sAlm",
        "sAlm",
        null,
        address,
        "sAlm",
        null,
        isConnected,
        false,
        connectState,
        0L,
        0L,
        false,
        null,
        "com.heytap.mydevices",
        null,
        null,
        null,
        null,
        null,
        0,
        listOf(
            TSLItem(
                "batteryLevel_1280_1",
                OplusBluetoothAdapterWrapper.getBatteryLevel(address)
            )
        ),
        null,
        null,
        null,
        DeviceInfo.DeviceStatusData(
            batteryInfo = getSingleBatteryInfo(address)
        ),
        null,
        0,
        0,
        2048,
        false,
        0,
        DeviceType.BTDEVICE,
        SourceType.BLUETOOTH,
        null,
        iconType
    )
}

/**
 * Example: raw mode 4 gives 10, the adaptive shortcut id. Unknown values, including 1, collapse to
 * 1 (off).
 */
fun mapNoiseModeCode(noiseMode: Int): Int {
    return when (noiseMode) {
        2 -> 5          // Noise cancellation
        3 -> 2          // Transparency
        4 -> 10         // Adaptive
        else -> 1       // Off
    }
}

/**
 * Matching is exact and case-sensitive. Example: "AirPods 4" and "AirPods 3" both give A2565. Any
 * unlisted name falls back to A1523, the same as "AirPods 1".
 */
fun getAirPodsModelNumber(productId: String): String {
    AppLogger.log("AirPods 名称：$productId")
    return when (productId) {
        "AirPods 1" -> "A1523"
        "AirPods 2" -> "A2032"
        "AirPods 3" -> "A2565"
        "AirPods 4" -> "A2565"
        "AirPods 4 (ANC)" -> "A3056"
        "AirPods Pro 1" -> "A2084"
        "AirPods Pro 2" -> "A2932"
        "AirPods Pro 3" -> "A2932"
        "AirPods Max" -> "A2096"
        else -> "A1523"
    }
}
