package app.core

import android.view.View
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData

/**
 * The single-battery subtitle of a device card: the main battery (or the lowest one) as a
 * battery drawing and a level text. Without a reading the subtitle is hidden.
 */
internal class SingleBatteryHelper(private val views: BatteryViews, private val container: View) {

    fun bind(device: QuickCardDeviceData) {
        val battery = device.batteryMain ?: device.batteryMin
        if (battery == null) {
            hide()
            return
        }
        container.visibility = View.VISIBLE
        views.batteryView.setBattery(battery.value, battery.charge)
        views.batteryText.text = "${battery.value}%"
    }

    fun hide() {
        container.visibility = View.GONE
    }
}
