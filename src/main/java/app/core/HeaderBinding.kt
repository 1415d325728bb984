package app.core

import android.view.View
import com.oplus.mydevices.bluetooth.BlueToothCardView

/**
 * The views of layout `header`, the Bluetooth detail panel's header: its root and the device card
 * in it.
 */
class HeaderBinding private constructor(val root: View, val cardView: BlueToothCardView) {

    companion object {
        /** Throws NullPointerException when the view holds no card (`card_view`). */
        @JvmStatic
        fun bind(view: View): HeaderBinding {
            val cardView = view.findViewById<BlueToothCardView>(ViewIds.cardView)
                ?: throw NullPointerException("Missing required view with ID: card_view")
            return HeaderBinding(view, cardView)
        }
    }
}
