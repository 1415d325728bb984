package app.core

import android.content.Context
import com.google.gson.Gson
import com.oplus.cardparser.utils.DisplayType
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.CarStatusInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.SmartHomeStatusData

/**
 * Reads what a device's status data says, for its cards: the car status or smart-home status
 * carried as JSON in the status data, the status text for each card size, and which battery view
 * applies.
 */
object CarStatusParser {

    private val gson = Gson()

    /** The car's status, or null for a device that is no car or has no parsable status data. */
    @JvmStatic
    fun getCarStatusInfo(device: Device): CarStatusInfo? {
        if (device.deviceType != DeviceType.CAR) {
            return null
        }
        return parseStatusData(device, CarStatusInfo::class.java)
    }

    /** The smart-home status, or null for a device that is no smart-home device. */
    @JvmStatic
    fun getSmartHomeStatusData(device: Device): SmartHomeStatusData? {
        if (!device.isSupportSmartHomeDevice) {
            return null
        }
        return parseStatusData(device, SmartHomeStatusData::class.java)
    }

    @JvmStatic
    fun getSmartHomeStatus(device: Device): SmartHomeStatusData? = getSmartHomeStatusData(device)

    /** The prominent hint and value of a smart-home device, when it has both. */
    @JvmStatic
    fun getProminentStatus(device: Device): Pair<String, String>? {
        val status = getSmartHomeStatusData(device) ?: return null
        if (status.prominentHint.isBlank() || status.prominentValue.isBlank()) {
            return null
        }
        return status.prominentHint to status.prominentValue
    }

    /**
     * The status line of a device's card: a smart-home device shows its status text for the card
     * size; other devices, or a blank smart-home text, show whether the device is connected.
     */
    @JvmStatic
    @JvmOverloads
    fun getStatusText(device: Device, context: Context, displayType: DisplayType? = null): String {
        val smartHomeText = getSmartHomeStatusData(device)?.let { status ->
            when (displayType) {
                DisplayType.SMALL_SINGLE_CARD -> status.smartCardStatusText
                DisplayType.MEDIUM_SINGLE_CARD -> status.mediumCardStatusText
                DisplayType.HOME_CARD -> status.homeCardStatusText
                else -> status.overallStatusText
            }
        }
        if (!smartHomeText.isNullOrBlank()) {
            return smartHomeText
        }
        return context.getString(if (device.isConnected) StringRes.connected else StringRes.notConnected)
    }

    @JvmStatic
    fun stateText(device: Device, context: Context, displayType: DisplayType): String =
        getStatusText(device, context, displayType)

    @JvmStatic
    fun getInfoText(device: Device, context: Context, displayType: DisplayType): String =
        getStatusText(device, context, displayType)

    @JvmStatic
    fun getSummary(device: Device, context: Context): String = getStatusText(device, context)

    /** Whether the device reports any battery. */
    @JvmStatic
    fun hasBatteryList(device: Device): Boolean = device.batteryList.isNotEmpty()

    /** Whether a connected device has a battery to show. */
    @JvmStatic
    fun hasBattery(device: Device): Boolean = device.isConnected && hasBatteryList(device)

    /** Whether the device reports its earbuds separately (left and right, maybe a case). */
    @JvmStatic
    fun hasMultiBattery(device: Device): Boolean =
        device.batteryList.count { it.batteryType == BatteryType.LEFT || it.batteryType == BatteryType.RIGHT } >= 2

    @JvmStatic
    fun hasDualBattery(device: Device): Boolean = hasMultiBattery(device)

    @JvmStatic
    fun isTwsBatteryVisible(device: Device): Boolean = device.isConnected && hasMultiBattery(device)

    /** Whether a connected device reports one battery of its own. */
    @JvmStatic
    fun isBatteryVisible(device: Device): Boolean =
        device.isConnected && device.batteryList.any { it.batteryType == BatteryType.SINGLE }

    @JvmStatic
    fun showSingleBattery(device: Device): Boolean = isBatteryVisible(device)

    @JvmStatic
    fun isShowSingleBattery(device: Device): Boolean = isBatteryVisible(device)

    @JvmStatic
    fun showMultiBattery(device: Device): Boolean = isTwsBatteryVisible(device)

    @JvmStatic
    fun isShowMultiBattery(device: Device): Boolean = isTwsBatteryVisible(device)

    @JvmStatic
    fun getProductId(device: Device): String = device.deviceProductId

    /** The device's model id, which names the vendor's product line (e.g. an AirPods model). */
    @JvmStatic
    fun parseVendorType(device: Device): String = device.deviceModelId

    private fun <T> parseStatusData(device: Device, type: Class<T>): T? {
        val data = device.statusData?.data
        if (data.isNullOrBlank()) {
            return null
        }
        return try {
            gson.fromJson(data, type)
        } catch (e: Exception) {
            AppLogger.e("CarStatusParser", "parse status data failed", e)
            null
        }
    }
}
