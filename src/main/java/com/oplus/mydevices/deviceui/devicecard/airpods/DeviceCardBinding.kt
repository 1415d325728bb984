/*
 * Each property is looked up once, in declaration order, while the constructor runs, so a binding
 * reflects the view tree as it was at bind time. inflate builds the airpods_device_card layout
 * with no parent and hands it to bind, while bind wraps a view that already holds that layout. A
 * view whose type differs from its declared property fails with a ClassCastException.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.core.R
import com.oplus.mydevices.deviceui.devicecard.view.ConnectStateButton
import com.oplus.mydevices.deviceui.devicecard.view.IconTextSelector

/**
 * The views of the AirPods panel (layout airpods_device_card) that AirpodsFragment reads. A view
 * missing from the layout fails the bind with a NullPointerException.
 */
class DeviceCardBinding private constructor(val root: View) {

    /** The row holding the connect button, shown while the AirPods are not connected. */
    class RowPrimaryBinding(val root: LinearLayout)

    /**
     * findViewById searches only root and its descendants, so every id must lie inside this
     * layout.
     */
    val titleText: TextView = root.findViewById(R.id.title_text)
    val subtitleText: TextView = root.findViewById(R.id.subtitle_text)
    val iconStatus: ImageView = root.findViewById(R.id.icon_status)
    val iconAction1: ImageView = root.findViewById(R.id.icon_action1)
    /**
     * row_primary is wrapped rather than exposed directly, so callers reach it through
     * rowPrimary.root.
     */
    val rowPrimary = RowPrimaryBinding(root.findViewById(R.id.row_primary))
    val layoutConnect: LinearLayout = root.findViewById(R.id.layout_connect)
    val connectStateButton: ConnectStateButton = root.findViewById(R.id.connect_state_button)
    val rowSection5: LinearLayout = root.findViewById(R.id.row_section5)
    val containerBatteryAndHint: LinearLayout = root.findViewById(R.id.container_battery_and_hint)
    val layoutAirpodsBattery: LinearLayout = root.findViewById(R.id.layout_airpods_battery)
    val layoutBox: LinearLayout = root.findViewById(R.id.layout_box)
    val airpodsBoxBattery: TextView = root.findViewById(R.id.airpods_box_battery)
    val airpodsBoxCharge: ImageView = root.findViewById(R.id.airpods_box_charge)
    val airpodsBoxLow: ImageView = root.findViewById(R.id.airpods_box_low)
    val layoutLeft: LinearLayout = root.findViewById(R.id.layout_left)
    val leftAirpodsBattery: TextView = root.findViewById(R.id.left_airpods_battery)
    val leftAirpodsCharge: ImageView = root.findViewById(R.id.left_airpods_charge)
    val airpodsLeftLow: ImageView = root.findViewById(R.id.airpods_left_low)
    val layoutRight: LinearLayout = root.findViewById(R.id.layout_right)
    val rightAirpodsBattery: TextView = root.findViewById(R.id.right_airpods_battery)
    val rightAirpodsCharge: ImageView = root.findViewById(R.id.right_airpods_charge)
    val airpodsRightLow: ImageView = root.findViewById(R.id.airpods_right_low)
    val layoutAirpodsMax: LinearLayout = root.findViewById(R.id.layout_airpods_max)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    val labelText: TextView = root.findViewById(R.id.label_text)
    val airpodsMaxChargingIcon: ImageView = root.findViewById(R.id.airpods_max_charging_icon)
    val rowDetail: LinearLayout = root.findViewById(R.id.row_detail)
    val airpodsFuncSettings: IconTextSelector = root.findViewById(R.id.airpods_func_settings)
    val airpodsDivider: View = root.findViewById(R.id.airpods_divider)
    val airpodsSelfSpaceAudio: LinearLayout = root.findViewById(R.id.airpods_self_space_audio)
    val rowActions: LinearLayout = root.findViewById(R.id.row_actions)

    companion object {
        // No parent is given, so the root element's layout params are not applied and the view is
        // not attached; the caller adds it to a container.
        fun inflate(inflater: LayoutInflater): DeviceCardBinding =
            bind(inflater.inflate(R.layout.airpods_device_card, null, false))

        // Does not inflate; the given view must already contain every id looked up above.
        fun bind(view: View): DeviceCardBinding = DeviceCardBinding(view)
    }
}
