package app.core

import com.oplus.mydevices.domain.entities.device.BatteryInfo

/**
 * Which batteries a device's card battery views show: every battery that reports a level (a
 * negative value counts as no battery), and, for earbuds reported separately, the lowest of them
 * in the single battery view.
 */
object CardTextFormatter {

    @JvmStatic
    fun showsMinimumBattery(device: Device): Boolean = CarStatusParser.hasMultiBattery(device)

    @JvmStatic
    fun batteriesOf(device: Device): List<BatteryInfo> = device.batteryList.filter { it.value >= 0 }
}
