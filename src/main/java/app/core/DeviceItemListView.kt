/*
 * Builds a vertical list of device rows, each inflated fresh from a layout and appended at the
 * end. A plain row shows a title and one icon; a mac row shows a title and two or three icons.
 * Both row kinds get the same top margin from a dimension resource, and this class only adds rows.
 */
package app.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class DeviceItemListView(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    // 图标数量是 2 或 3
    private var iconCount: Int = 2
    init {
        orientation = VERTICAL
    }

    private fun getItemView(): View { // 普通图标设备列表 Item
        val itemView = View.inflate(context, LayoutIds.item_device, null)
        // Inflating without a parent leaves no layout params, so the fallback full-width,
        // wrap-height params are the usual path here.
        val marginParams = itemView.layoutParams as? MarginLayoutParams ?: MarginLayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        marginParams.topMargin = itemView.context.resources.getDimensionPixelOffset(DimenRes.item_top_margin)
        itemView.layoutParams = marginParams

        return itemView
    }

    private fun getMacItemView(): View { // mac图标设备列表 Item
        val macItemView = View.inflate(context, LayoutIds.item_mac_device, null)
        val marginParams = macItemView.layoutParams as? MarginLayoutParams ?: MarginLayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        marginParams.topMargin = macItemView.context.resources.getDimensionPixelOffset(DimenRes.item_top_margin)
        macItemView.layoutParams = marginParams

        return macItemView
    }

    /**
     * Each call creates and attaches a new row, so adding the same provider twice shows it twice.
     */
    fun addItem(provider: String, drawable: Drawable) { // 添加普通图标设备 item
        val itemView = getItemView()
        val titleView = itemView.findViewById<TextView>(ViewIds.tv_title)
        val imageView = itemView.findViewById<ImageView>(ViewIds.iv_icon)
        titleView.text = provider
        imageView.setImageDrawable(drawable)
        addView(itemView)
    }

    fun addMacItem(provider: String, drawable: List<Drawable>) { // 添加 mac 图标设备 item
        val macItemView = getMacItemView()
        val titleView = macItemView.findViewById<TextView>(ViewIds.tv_title)
        val imageIconView1 = macItemView.findViewById<ImageView>(ViewIds.iv_icon_1)
        val imageIconView2 = macItemView.findViewById<ImageView>(ViewIds.iv_icon_2)
        val imageIconView3 = macItemView.findViewById<ImageView>(ViewIds.iv_icon_3)
        titleView.text = provider
        // Exactly two drawables hide the third icon. Any other size fills all three slots, so the
        // list must then hold at least three entries, and anything after the third is ignored.
        if (drawable.size == iconCount) {
            imageIconView1.setImageDrawable(drawable[0])
            imageIconView2.setImageDrawable(drawable[1])
            imageIconView3.visibility = View.GONE
        } else {
            imageIconView1.setImageDrawable(drawable[0])
            imageIconView2.setImageDrawable(drawable[1])
            imageIconView3.setImageDrawable(drawable[2])
        }
        addView(macItemView)
    }
}
