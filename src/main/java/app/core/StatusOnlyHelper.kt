package app.core

import android.view.View
import com.oplus.mydevices.domain.entities.cards.DeviceAbnormalState
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData

/**
 * The plain subtitle of a device card: the abnormal text while the device is abnormal, else the
 * main status of its subtitle, else its connect state. The status icon shows only while abnormal.
 */
internal class StatusOnlyHelper(private val views: StatusViews, private val container: View) {

    fun bind(device: QuickCardDeviceData) {
        container.visibility = View.VISIBLE
        val abnormal = device.abnormalState != DeviceAbnormalState.NONE
        views.statusText.text = if (abnormal) device.abnormalText else device.subTitle?.mainStatus ?: device.connectState
        views.statusIcon.visibility = if (abnormal) View.VISIBLE else View.GONE
    }

    fun hide() {
        container.visibility = View.GONE
    }
}
