/*
 * Fills a card's DSL coder with a device's display data when the completion callback fires.
 * onComplete stops early if the request has no coder. Otherwise it writes, in order, the battery
 * views, the layout key, the online-state text colour, the font, the icon alpha and the content
 * description, then logs the built result. Battery figures come from the device's TSL property
 * list. An exception in any step is caught and logged, so the steps after it are skipped while
 * earlier values stay on the coder.
 */
package app.core

import com.oplus.smartenginehelper.dsl.DSLCoder
import org.json.JSONObject

class LocalLogicParser(private val request: DeviceRequest) : Completion {

    private val deviceId: String= request.deviceId

    companion object {

    }

    override fun onComplete() {
        try {
            Logger2.d("LocalLogicParser", deviceId, msg = "parse start")
            // A null coder leaves the card untouched; applyBatteryInfo reads request.dslCoder
            // itself instead of taking this coder.
            val coder = request.dslCoder?: return
            applyBatteryInfo()
            coder.setCustomData("switch", "layoutKey", request.card.layoutKey)
            applyOnlineState(coder)
            applyFontFamily(coder)
            applyDeviceIconAlpha(coder)
            applyContentDescription(coder)
            Logger2.d("LocalLogicParser", deviceId, "parse completed. dslCoder: ${coder.build()}")
        } catch (e: Exception) {
            Logger2.e("LocalLogicParser", deviceId, "parse: ${e.message}")
        }
    }


    /**
     * Returns the value of the first TSL item with a matching id, as a string; a null list, no
     * match or a null value each give "".
     */
    fun findTslValue(propertyId: String): String {
        val tslItem = request.deviceInfo.tslList?.find { it.id == propertyId }
        Logger2.d("LocalLogicParser","getTslValue tslItem $tslItem")
        return if (tslItem != null) tslItem.value?.toString() ?: "" else ""
    }


    fun applyFontFamily(dslCoder: DSLCoder) {
        dslCoder.setCustomData("device_name", "fontFamily", "sans-serif-medium")
    }

    fun applyOnlineState(dslCoder: DSLCoder) {
        Logger2.d("LocalLogicParser", deviceId, "parseOnlineStateLogic")
        val deviceInfo = request.deviceInfo
        // Offline colour needs both conditions: a disconnected device that is not a supported
        // smart home device keeps the neutral attribute colour.
        val colorProperty = if (!deviceInfo.isConnected && deviceInfo.isSupportSmartHomeDevice) {
            "@color/offline"
        } else {
            "?attr/couiColorSecondNeutral"
        }
        dslCoder.setTextColor("online_state", colorProperty)
        dslCoder.setTextColor("online", colorProperty)
    }

    // Shows only the box battery when neither earbud reports a level, otherwise left, right and box.
    fun applyBatteryInfo() {
        val id = "multi_battery_view"
        Logger2.d("LocalLogicParser", deviceId, "setBattery: id=$id")
        val leftBattery = findTslValue("batteryLevel_1281_1")
        val rightBattery = findTslValue("batteryLevel_1282_1")
        val boxBattery = findTslValue("batteryLevel_1280_1")
        val boxBatteryCharging =
            findTslValue("batteryCharging_1280_2").toString()
        val leftBatteryCharging =
            findTslValue("batteryCharging_1281_2").toString()
        val rightBatteryCharging =
            findTslValue("batteryCharging_1282_2").toString()

        // Empty or non-numeric levels become 0, so absent earbud data falls into the box-only
        // branch below.
        val leftBatteryValue = leftBattery.toIntOrNull() ?: 0
        val rightBatteryValue = rightBattery.toIntOrNull() ?: 0

        // Left "0" and right "" give 0 and 0, so only batterySingle is written; left "40" and
        // right "" take the else branch and write right with value "".
        if (leftBatteryValue <= 0 && rightBatteryValue <= 0) {
            request.dslCoder?.setCustomData(id, "multiBatteryType", "headset")
            // The level stays the raw TSL string rather than the parsed int, and charge is "" when
            // that property is missing.
            val boxBatteryJson = JSONObject().apply {
                put("value", boxBattery)
                Logger2.d("LocalLogicParser","setBatteryInfo: boxBattery=$boxBattery")
                put("charge", boxBatteryCharging)
            }
            request.dslCoder?.setCustomData(id, "batterySingle", boxBatteryJson)
            Logger2.d("LocalLogicParser", "setBatteryInfo: batteryJson=$boxBatteryJson")
        } else {
            request.dslCoder?.setCustomData(id, "multiBatteryType", "headset")

            val leftJson = JSONObject().apply {
                put("value", leftBattery)
                put("charge", leftBatteryCharging)
            }
            request.dslCoder?.setCustomData(id, "batteryLeft", leftJson)

            val rightJson = JSONObject().apply {
                put("value", rightBattery)
                put("charge", rightBatteryCharging)
            }
            request.dslCoder?.setCustomData(id, "batteryRight", rightJson)

            val boxJson = JSONObject().apply {
                put("value", boxBattery)
                put("charge", boxBatteryCharging)
            }
            request.dslCoder?.setCustomData(id, "batteryBox", boxJson)

        }
    }

    fun applyContentDescription(dslCoder: DSLCoder) {
        dslCoder.setContentDescription("card_to_detail", request.deviceInfo.name)
    }

    fun applyDeviceIconAlpha(dslCoder: DSLCoder) {
        // Alpha depends only on connection, unlike the text colour, which also checks smart home
        // support.
        if (request.deviceInfo.isConnected) {
            dslCoder.setAlpha("device_icon", 1.0f)
        } else {
            dslCoder.setAlpha("device_icon", 0.5f)
        }
    }
}
