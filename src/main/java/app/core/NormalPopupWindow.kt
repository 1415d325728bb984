package app.core

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow

/**
 * A popup menu that lists the labels of [CardItem]s beside an anchor view, as the device panels'
 * "remove device" menu. A click on a row goes to the listener set by [setOnItemClickListener].
 */
class NormalPopupWindow(private val context: Context) : PopupWindow(context) {

    private val listView = ListView(context)
    private val items = ArrayList<CardItem>()
    private var itemClickListener: AdapterView.OnItemClickListener? = null

    init {
        contentView = listView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(android.graphics.Color.WHITE))
        listView.setOnItemClickListener { parent, view, position, id ->
            itemClickListener?.onItemClick(parent, view, position, id)
        }
    }

    /** Null entries are left out. */
    fun setItems(items: List<CardItem?>) {
        this.items.clear()
        items.filterNotNullTo(this.items)
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, this.items.map { it.label ?: "" })
    }

    /** A cancelable popup closes on a touch outside it. */
    fun setCancelable(cancelable: Boolean) {
        isOutsideTouchable = cancelable
    }

    fun setDismissOnTouchOutside(dismiss: Boolean) {
        isOutsideTouchable = dismiss
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        itemClickListener = listener
    }

    /**
     * Shows the popup below the anchor, or above it when [above] is set, moved by the offsets.
     */
    fun showAtAnchor(anchor: View, above: Boolean, xOffset: Int, yOffset: Int) {
        if (above) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            showAsDropDown(anchor, xOffset, yOffset - anchor.height - contentView.measuredHeight)
        } else {
            showAsDropDown(anchor, xOffset, yOffset)
        }
    }
}
