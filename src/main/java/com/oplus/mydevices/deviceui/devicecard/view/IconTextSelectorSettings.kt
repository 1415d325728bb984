/*
 * A settings-page row of equal-width icon tabs, one selected at a time, drawn with the settings
 * background pair. Outside code can read selectedPosition but not assign it. Inside the class only
 * setItems and a permitted click change it, and each change repaints the previously and newly
 * selected views. Clicks are dropped while disabled, and are blocked with a one-ear toast when the
 * Bluetooth status for macAddress and the item type match. Otherwise the new index is reported to
 * onItemSelected.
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
class IconTextSelectorSettings @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    var macAddress: String = ""
    var clickEnabled = true
    val itemViews = ArrayList<View>()
    var selectedPosition = -1
        /**
         * Private setter, so external callers can only read the index; values other than -1 or a
         * valid index are dropped. With 2 items, setting 2 is ignored, while setting 0 repaints
         * the former item unselected and item 0 selected.
         */
        private set(position) {
            if (position in 0 until items.size || position == -1) {
                val itemCount = items.size
                if (field in 0 until itemCount) {
                    // Skips the repaint when itemViews holds no view at the old index.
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
            // Zero width with weight 1 splits the row evenly among the tabs.
            itemView.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            itemViews.add(itemView)
            addView(itemView)
        }

        // If selectedIndex is out of range, the earlier selectedPosition is kept.
        if (selectedIndex in newItems.indices) {
            selectedPosition = selectedIndex
        }
    }

    fun createItemView(item: IconTextItem, position: Int): View {
        val itemView = LayoutInflater.from(getContext()).inflate(LayoutIds5.iconTextItem, this, false)

        // The initial look comes from the selectedPosition at inflation time, and setItems applies
        // the requested selection once every view exists.
        bindItemView(item = item, view = itemView, isSelected = position == selectedPosition)

        itemView.setOnClickListener { view ->
            if (!clickEnabled) {
                return@setOnClickListener
            }
            // The two status reads pass fixed feature values for the device at macAddress, and the
            // second is tested only against 0.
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
                "IconTextSelectorSettings",
                "createItemView " + oneEarState + " position " + position + " oneEarNoiseState " + isNoiseOff
            )
            // Toasts when the item type is 2 or 4 together with a first status of 3, or a first
            // status of 1 or 2 while the second status is 0. Example: status 3 with type 2 toasts
            // and returns; status 2 with a second status of 4 and type 2 falls through and
            // selects.
            val shouldShowToast =
                ((oneEarState == 1 || oneEarState == 2) && isNoiseOff
                        || oneEarState == 3) && (item.type == 2
                    || item.type == 4)
            if (shouldShowToast) {
                // deviceType 2000 chooses the special-category tip text, and any other value
                // chooses the general tip.
                Toast.makeText(
                    view.context,
                    if ((deviceType
                                == 2000)
                    ) StringRes.specialCategoryOneEarModeTip else StringRes.oneEarModeTip,
                    Toast.LENGTH_SHORT
                ).show()


                return@setOnClickListener
            }
            // The setter repaints the tabs before onItemSelected is invoked.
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
        // Uses the settings-specific background drawables, while the icon and the text colour also
        // follow isSelected.
        linearLayout.background = DrawableLoader.getDrawable(
            getContext(),
            if (isSelected) IconResIds.settingsItemBackgroundSelected else IconResIds.settingsItemBackgroundNormal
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
