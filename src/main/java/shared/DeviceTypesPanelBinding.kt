/*
 * Holds typed references to the views of the device_types_panel layout, found once so callers need
 * no id lookups. inflate creates the layout and passes it to bind, which looks up each view by id
 * and builds the binding. Several fields take layout ids with other names, such as itemPad from
 * pad_device_id_layout or itemHeadset from item_headset.
 */
package shared

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The views of layout `device_types_panel`, the add-device panel of MoreDeviceTypesPanelFragment:
 * its root, the title row, the content with its flow, one card per device type with its
 * description, and the tablet slot.
 */
class DeviceTypesPanelBinding private constructor(
    val root: ConstraintLayout,
    val btnCancel: TextView,
    val textTitle: TextView,
    val layoutContent: ConstraintLayout,
    val flow: Flow,
    val itemPad: ConstraintLayout,
    val itemMac: ConstraintLayout,
    val itemIphone: ConstraintLayout,
    val itemTv: ConstraintLayout,
    val itemWatch: ConstraintLayout,
    val itemCar: ConstraintLayout,
    val itemHeadset: ConstraintLayout,
    val itemHealth: ConstraintLayout,
    val itemSmartHome: ConstraintLayout,
    val itemPen: ConstraintLayout,
    val itemKeyboard: ConstraintLayout,
    val textPadDec: TextView,
    val textMacDec: TextView,
    val textIphoneDec: TextView,
    val textTvDec: TextView,
    val textWatchDec: TextView,
    val textCarDec: TextView,
    val imageTabletSlot: ImageView,
    val textTabletSlot: TextView,
) {

    companion object {
        /**
         * JvmStatic lets Java callers use DeviceTypesPanelBinding.inflate without going through
         * Companion.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DeviceTypesPanelBinding {
            // Inflating with attach false always returns the layout's own root, while a non-null
            // parent still supplies its layout params.
            val view = inflater.inflate(R.layout.device_types_panel, parent, false)
            // Attaching is done by hand so that bind still receives the root. With a null parent
            // nothing is added.
            if (attachToParent) {
                parent?.addView(view)
            }
            return bind(view)
        }

        /** Throws NullPointerException naming the first view the layout lacks. */
        @JvmStatic
        fun bind(view: View): DeviceTypesPanelBinding {
            // The result type comes from the constructor slot it fills, so a view of another class
            // fails with ClassCastException while the binding is built.
            fun <T : View> find(id: Int, name: String): T =
                view.findViewById<T>(id) ?: throw NullPointerException("Missing required view with ID: $name")
            // Arguments are positional and must follow the constructor order. The root must be a
            // ConstraintLayout, or the cast throws.
            return DeviceTypesPanelBinding(
                view as ConstraintLayout,
                find(R.id.btn_cancel, "btn_cancel"),
                find(R.id.text_title, "text_title"),
                find(R.id.layout_content, "layout_content"),
                find(R.id.flow, "flow"),
                find(R.id.pad_device_id_layout, "pad_device_id_layout"),
                find(R.id.mac_device_id_layout, "mac_device_id_layout"),
                find(R.id.iphone_device_id_layout, "iphone_device_id_layout"),
                find(R.id.tv_device_id_layout, "tv_device_id_layout"),
                find(R.id.watch_device_id_layout, "watch_device_id_layout"),
                find(R.id.car_device_id_layout, "car_device_id_layout"),
                find(R.id.item_headset, "item_headset"),
                find(R.id.health_device_id_layout, "health_device_id_layout"),
                find(R.id.item_smart_home, "item_smart_home"),
                find(R.id.item_pen, "item_pen"),
                find(R.id.item_keyboard, "item_keyboard"),
                find(R.id.text_pad_dec, "text_pad_dec"),
                find(R.id.text_mac_dec, "text_mac_dec"),
                find(R.id.text_iphone_dec, "text_iphone_dec"),
                find(R.id.text_tv_dec, "text_tv_dec"),
                find(R.id.text_watch_dec, "text_watch_dec"),
                find(R.id.text_car_dec, "text_car_dec"),
                find(R.id.image_tablet_slot, "image_tablet_slot"),
                find(R.id.text_tablet_slot, "text_tablet_slot"),
            )
        }
    }
}
