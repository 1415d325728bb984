package app.core

import android.content.Context
import android.widget.PopupWindow

/**
 * The tip popup of the Bluetooth detail preferences, created with a style code (they pass 8).
 * [setShowOnTouch] makes a touch outside the popup close it.
 */
class TipPopup(context: Context, val style: Int) : PopupWindow(context) {

    fun setShowOnTouch(showOnTouch: Boolean) {
        isOutsideTouchable = showOnTouch
    }
}
