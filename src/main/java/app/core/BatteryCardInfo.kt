/*
 * Holds the battery data for a card, serialized under fixed JSON names, and builds it from a
 * BatteryInfo: the level, the charge flag, a percent text and a hex color chosen by host id,
 * charge state, level and dark mode.
 */
package app.core

import com.google.gson.annotations.SerializedName
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType

data class BatteryCardInfo(
    @SerializedName("batteryType")
    var batteryType: BatteryType? = null,
    @SerializedName("width")
    var width: String = "",
    @SerializedName("batteryValue")
    var batteryValue: Int = 0,
    @SerializedName("charge")
    var charge: Boolean = false,
    @SerializedName("color")
    var color: String = ""
) {
    constructor(battery: BatteryInfo, instanceId: String, isDarkModel: Boolean) : this() {
        charge = battery.charge
        batteryValue = battery.value
        // The value with a percent sign, e.g. 45 gives "45%".
        width = "${battery.value}%"
        // A host id matching the white-battery host always gets white, whatever the level or
        // charge.
        if (getHostId(instanceId) == WidgetConstants.getWhiteBatteryHostId()) {
            color = "#FFFFFF"
        } else {
            // Charging keeps the green color even at or below the low level, so only an uncharged
            // battery at or below it turns red; each color has its own dark-mode shade.
            if (batteryValue > WidgetConstants.getLowBatteryLevel() || charge) {
                color = if (isDarkModel) {
                    "#24B232"
                } else {
                    "#00BD13"
                }
            } else if (batteryValue <= WidgetConstants.getLowBatteryLevel()) {
                color = if (isDarkModel) {
                    "#EB493D"
                } else {
                    "#EB3B2F"
                }
            }
        }
    }
}
