package app.core

import android.view.View
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.device.BatteryInfo

/**
 * The headset subtitle of a device card: the main (case), left and right battery rows. A row
 * without a reading is hidden; the center container holds the ear rows and the first child
 * container the main row.
 */
internal class HeadsetBatteryHelper(
    private val container: View,
    private val main: BatteryItemViews,
    private val left: BatteryItemViews,
    private val right: BatteryItemViews,
    private val mainContainer: View,
    private val leftContainer: View,
    private val rightContainer: View,
    private val centerContainer: View,
    private val firstChildContainer: View,
) {

    fun bind(device: QuickCardDeviceData) {
        container.visibility = View.VISIBLE
        val hasMain = bindItem(main, mainContainer, device.batteryMain)
        val hasLeft = bindItem(left, leftContainer, device.batteryLeft)
        val hasRight = bindItem(right, rightContainer, device.batteryRight)
        firstChildContainer.visibility = if (hasMain) View.VISIBLE else View.GONE
        centerContainer.visibility = if (hasLeft || hasRight) View.VISIBLE else View.GONE
    }

    fun hide() {
        container.visibility = View.GONE
    }

    private fun bindItem(views: BatteryItemViews, itemContainer: View, battery: BatteryInfo?): Boolean {
        if (battery == null || battery.value <= 0) {
            itemContainer.visibility = View.GONE
            return false
        }
        itemContainer.visibility = View.VISIBLE
        views.text.text = "${battery.value}%"
        views.statusIcon.visibility = if (battery.charge) View.VISIBLE else View.GONE
        return true
    }
}
