/*
 * A horizontal row of equal-width icon-and-label tabs with at most one selected. setItems stores
 * the item list, inflates one view per item and applies the initial selection. The
 * selectedPosition setter repaints the old and new views, so the visuals follow the stored index.
 * A click is ignored while clicks are disabled. It is blocked with a toast when the Bluetooth
 * status for macAddress and the item type match the one-ear rule; otherwise it selects the item
 * and notifies onItemSelected.
 */
package com.oplus.mydevices.deviceui.devicecard.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.core.ColorRes
import app.core.CollectionUtils
import app.core.DrawableLoader
import app.core.IconResIds
import app.core.IconTextItem
import app.core.LayoutIds5
import app.core.Logger2
import app.core.StringRes
import app.core.ViewIds
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper

/**
 * 图标tab切换选择器
 */
class IconTextSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    var macAddress: String = ""
    var clickEnabled = true
    val itemViews = ArrayList<View>()
    /**
     * Accepts only -1 or a valid index into items; any other value is ignored. With 3 items,
     * setting 5 leaves the selection unchanged, while setting 1 repaints the old item as
     * unselected and item 1 as selected.
     */
    var selectedPosition = -1
        set(position) {
            if (position in 0 until items.size || position == -1) {
                val itemCount = items.size
                if (field in 0 until itemCount) {
                    // No repaint happens when itemViews has no entry at this index.
                    val itemView = CollectionUtils.getOrNull<View?>(itemViews, field)
                    if (itemView != null) {
                        bindItemView(itemView, false, items.get(field))
                    }
                }

                field = position

                if (position in items.indices) {
                    val itemView = CollectionUtils.getOrNull<View?>(itemViews, position)
                    if (itemView != null) {
                        bindItemView(itemView, true, items.get(position))
                    }
                }
            }
        }
    var items = ArrayList<IconTextItem>()
    var onItemSelected: ((Int) -> Unit)? = null
    var deviceType = 0

    init {
        orientation = HORIZONTAL
    }

    fun setItems(newItems: ArrayList<IconTextItem>, selectedIndex: Int) {
        items.clear()
        items.addAll(CollectionUtils.copyOf<IconTextItem>(newItems))
        removeAllViews()
        itemViews.clear()

        for ((index, item) in newItems.withIndex()) {
            val itemView: View = createItemView(item, index)
            // Zero width with weight 1 gives every tab an equal share of the row.
            itemView.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            itemViews.add(itemView)
            addView(itemView)
        }

        // An out-of-range selectedIndex leaves selectedPosition at its previous value.
        if (selectedIndex in newItems.indices) {
            selectedPosition = selectedIndex
        }
    }

    fun createItemView(item: IconTextItem, position: Int): View {
        val itemView = LayoutInflater.from(getContext()).inflate(LayoutIds5.iconTextItem, this, false)

        // Uses the selectedPosition current at creation time; setItems applies the requested
        // selection after all views exist.
        bindItemView(item = item, view = itemView, isSelected = position == selectedPosition)

        itemView.setOnClickListener { view ->
            if (!clickEnabled) {
                return@setOnClickListener
            }
            // Both status reads query the device at macAddress with fixed feature values, and the
            // second is used only through whether it equals 0.
            val oneEarState = OplusBluetoothAdapterWrapper.getExtendFeatureStatusByAddress(
                macAddress,
                2048
            )
            val isNoiseOff =
                OplusBluetoothAdapterWrapper.getExtendFeatureStatusByAddress(
                    macAddress,
                    8192
                ) == 0
            Logger2.logger.debugWithTag(
                "IconTextSelector",
                "createItemView " + oneEarState + " position " + position + " oneEarNoiseState " + isNoiseOff
            )
            // Blocks items of type 2 or 4 when the first status is 3, or when it is 1 or 2 while
            // the second status is 0. Example: first status 1, second status 0 and type 4 give a
            // toast and no selection; the same statuses with type 1 select normally.
            val shouldShowToast =
                ((oneEarState == 1 || oneEarState == 2) && isNoiseOff
                        || oneEarState == 3) && (item.type == 2
                    || item.type == 4)
            if (shouldShowToast) {
                // Category 2000 gets its own tip text, and every other category gets the general
                // one-ear tip.
                Toast.makeText(
                    view.context,
                    if ((deviceType
                                == 2000)
                    ) StringRes.specialCategoryOneEarModeTip else StringRes.oneEarModeTip,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // The setter repaints before the listener runs, so the callback sees the new selection
            // already drawn.
            selectedPosition = position
            onItemSelected?.invoke(position)
        }

        return itemView
    }

    fun setConfig(mac: String, category: Int, listener: (Int) -> Unit) {
        macAddress = mac
        onItemSelected = listener
        this.deviceType = category
    }

    fun bindItemView(view: View, isSelected: Boolean, item: IconTextItem) {
        val imageView = view.findViewById<ImageView>(ViewIds.itemIcon)
        val textView = view.findViewById<TextView>(ViewIds.itemText)
        val linearLayout = view.findViewById<LinearLayout>(ViewIds.itemBackground)
        linearLayout.background = DrawableLoader.getDrawable(
            getContext(),
            if (isSelected) IconResIds.itemBackgroundSelected else IconResIds.itemBackgroundNormal
        )
        imageView.setImageDrawable(
            DrawableLoader.getDrawable(
                getContext(),
                if (isSelected) item.selectedIconRes else item.unselectedIconRes
            )
        )
        textView.setText(item.label)
        textView.setTextColor(
            getResources().getColor(if (isSelected) ColorRes.textSelected else ColorRes.textNormal)
        )
    }

    fun setEnableClick(enable: Boolean) {
        clickEnabled = enable
    }
}
