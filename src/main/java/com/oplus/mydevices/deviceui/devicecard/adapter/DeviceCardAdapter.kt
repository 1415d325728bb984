/*
 * Shows device cards in a RecyclerView, plus placeholder cards for an empty list or a lost
 * network, chosen by the reserved ids "empty_id" and "network_lost_id". submitList diffs against
 * previousItems, swaps in the new list and dispatches the changes, clearing the per-position view
 * type cache each time. Device cards are HomeCardView instances whose long-click and menu
 * callbacks are set only when a holder gets a different device id. Those callbacks read the
 * holder's current device when they fire. A shared press state, set through setPressedCard, is
 * applied on each bind and whenever a card attaches to the window.
 */
package com.oplus.mydevices.deviceui.devicecard.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.DeviceCardDiffCallback
import app.core.DrawableRes
import app.core.FastAppCardViewCacheManager
import app.core.LayoutIds5
import app.core.Logger2
import app.core.MenuClickCallback
import app.core.StringRes
import app.core.ViewIds
import app.core.ViewVisibilityUtils
import com.oplus.mydevices.deviceui.devicecard.view.homecard.HomeCardView
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData

class DeviceCardAdapter(
    private val context: Context,
    private val showActionButton: Boolean,
    private val cardStyle: FastAppCardViewCacheManager?,
    private val onLongClick: (QuickCardDeviceData, RecyclerView.ViewHolder) -> Boolean,
    private val onMenuClick: (Int, QuickCardDeviceData) -> Unit,
    private val onMenuShow: (QuickCardDeviceData) -> Unit,
    private val getCardMenuType: (String) -> Int,
    private val onDiscoverClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced only by submitList with a copy, so later changes to the caller's list do not reach
     * the adapter.
     */
    var items: List<QuickCardDeviceData> = ArrayList()
        private set
    /**
     * Old side of the next diff; it matches items after submitList, and snapshotItems resets it to
     * the current items.
     */
    private var previousItems: List<QuickCardDeviceData> = ArrayList()
    /**
     * Together with pressedCard, decides which cards are drawn pressed. When true, every card
     * except pressedCard is pressed, and all cards are pressed when pressedCard is null.
     */
    private var cardPressState: Boolean = false
    private var pressedCard: HomeCardView? = null


    /**
     * Maps position to view type and is valid only for the current items, so submitList clears it
     * before the list changes.
     */
    private val typeCache = mutableMapOf<Int, Int>()

    /**
     * Only stores the state; cards already on screen pick it up on their next bind or attach.
     */
    fun setPressedCard(homeCardView: HomeCardView, isPressed: Boolean) {
        cardPressState = isPressed
        pressedCard = homeCardView
    }

    override fun getItemViewType(position: Int): Int {
        Logger2.logger.infoWithTag("DeviceCardAdapter", "getItemViewType position=$position")
        // Out-of-range positions fall back to the device type and are not cached.
        if (position < 0 || position >= items.size) {
            Logger2.warnTagged(
                "DeviceCardAdapter",
                "getItemViewType: Invalid position $position, list size=${items.size}",
            )
            return VIEW_TYPE_DEVICE // 返回默认类型
        }
        return typeCache.getOrPut(position) {
            if (isEmptyItem(position)) VIEW_TYPE_EMPTY else VIEW_TYPE_DEVICE
        }
    }

    fun isEmptyItem(position: Int): Boolean {
        if (position < 0 || position >= items.size) return false
        val item = items[position]
        // Both reserved ids use the empty layout; onBindViewHolder tells network_lost_id apart.
        val isEmpty = item.id == "empty_id"
                || item.id == "network_lost_id"
        if (isEmpty) {
            Logger2.logger.debugWithTag("DeviceCardAdapter", "empty view")
        }

        return isEmpty
    }

    override fun getItemCount(): Int = items.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Logger2.logger.infoWithTag("DeviceCardAdapter", "onCreateViewHolder ")
        return when (viewType) {
            VIEW_TYPE_EMPTY -> {
                val itemView = LayoutInflater.from(context).inflate(LayoutIds5.emptyCardItem, parent, false)
                EmptyViewHolder(itemView)
            }

            else -> {
                // Any type other than VIEW_TYPE_EMPTY builds a HomeCardView in code with the
                // shared card style instead of inflating a layout.
                val homeCardView = HomeCardView(context, cardStyle)
                // Each card gets its own listener holding the adapter, so attach and detach read
                // the adapter's current press state.
                homeCardView.addOnAttachStateChangeListener(AttachStateListener(homeCardView,this))
                CardViewHolder(homeCardView)
            }
        }
    }

    class AttachStateListener(
        private val view: HomeCardView,
        private val adapter: DeviceCardAdapter
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // Applies the press rule again when a recycled card returns to the screen, since it
            // may have missed setPressedCard changes.
            view.setCardPressState(adapter.cardPressState && (adapter.pressedCard == null || adapter.pressedCard != view))
        }

        override fun onViewDetachedFromWindow(v: View) {
            // If the view has no RecyclerView parent, nothing is cleared. Otherwise clearing the
            // bound id makes the next bind set the callbacks again, even for the same device.
            val parent = view.parent as? RecyclerView ?: return
            val holder = parent.findViewHolderForLayoutPosition(
                parent.getChildAdapterPosition(view)
            )
            (holder as? CardViewHolder)?.clearBinding()
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An out-of-range bind returns early and leaves the holder showing its old content.
        if (position < 0 || position >= items.size) {
            Logger2.warnTagged(
                "DeviceCardAdapter",
                "onBindViewHolder: Invalid position $position, list size=${items.size}",
            )
            return
        }

        when (holder) {
            is CardViewHolder -> {
                val device = items[position]
                Logger2.logger.debugWithTag(
                    "DeviceCardAdapter",
                    "device output: bind holder: " + device.id
                )
                val homeCardView = holder.itemView as HomeCardView

                // Updated on every bind, so listeners set during an earlier binding of this holder
                // report the device now shown.
                holder.currentDevice = device
                // Only set menu callbacks if this is a new device binding
                if (holder.isNewDevice(device)) {
                    homeCardView.setOnLongClickListener {
                        onLongClick(holder.currentDevice ?: device, holder)
                    }
                    homeCardView.setMenuCallbacks(getCardMenuType, object : MenuClickCallback {
                        override fun onMenuShow(deviceId: String) {
                            this@DeviceCardAdapter.onMenuShow(holder.currentDevice ?: device)
                        }

                        override fun onMenuClick(menuType: Int) {
                            this@DeviceCardAdapter.onMenuClick(menuType, holder.currentDevice ?: device)
                        }
                    })
                    // The id is recorded after the listeners are set, so a rebind with the same id
                    // skips this block until clearBinding runs.
                    holder.bind(device)
                }

                // Card content and press state are applied on every bind, whether or not the
                // device id changed.
                homeCardView.bindCard(device)
                homeCardView.setCardPressState(cardPressState && (pressedCard == null || pressedCard != homeCardView))
            }

            is EmptyViewHolder -> {
                val deviceId = items[position].id
                Logger2.logger.debugWithTag(
                    "DeviceCardAdapter",
                    "current is empty view holder, cardId=$deviceId"
                )
                val title = context.getString(StringRes.emptyViewTitle)
                val disc = context.getString(StringRes.emptyViewDesc)
                // Defaults are the empty-list texts and icon, with the discover button shown per
                // showActionButton. The network-lost card swaps the texts and icon and always
                // hides the button.
                var isShowDiscoverButton = showActionButton
                var icon = DrawableRes.emptyIcon
                var finalTitle = title
                var finalDesc = disc

                if (deviceId == "network_lost_id") {
                    finalTitle = context.getString(StringRes.networkLostTitle)
                    finalDesc = context.getString(StringRes.networkLostDesc)
                    icon = DrawableRes.networkLostIcon
                    isShowDiscoverButton = false
                }
                holder.bind(finalTitle, finalDesc, icon)
                // The click listener is replaced on each bind, so only the latest callback fires.
                holder.setButton(isShowDiscoverButton) { onDiscoverClick() }
            }
        }
    }


    fun submitList(newList: List<QuickCardDeviceData>) {
        val oldList = previousItems
        typeCache.clear()

        // Both lists are captured before items changes. items is replaced before dispatchUpdatesTo
        // so the binds it triggers read the new list, and previousItems then becomes a copy of it
        // for the next diff.
        val diffCallback = DeviceCardDiffCallback(oldList, newList)
        // The second argument turns on move detection in DiffUtil.
        val diffResult = DiffUtil.calculateDiff(diffCallback, true)

        // 立即更新引用
        items = newList.toList()

        // 分发 diff 结果到 Adapter
        diffResult.dispatchUpdatesTo(this)

        // 延迟更新缓存
        previousItems = newList.toList()
    }


    /**
     * Makes the next submitList diff from the items currently held.
     */
    fun snapshotItems() {
        previousItems = items.toList()
    }

    class CardViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * Id of the device whose listeners were last set. After clearBinding it is null, so
         * isNewDevice is true for any device.
         */
        private var boundId: String? = null
        var currentDevice: QuickCardDeviceData? = null

        fun bind(device: QuickCardDeviceData) {
            boundId = device.id
        }

        fun isNewDevice(device: QuickCardDeviceData): Boolean {
            return boundId != device.id
        }

        fun clearBinding() {
            boundId = null
        }
    }


    class EmptyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * Child views are looked up once, on first bind, and reused across rebinds.
         */
        private val titleView by lazy {
            itemView.findViewById<TextView>(ViewIds.title)
        }

        private val descView by lazy {
            itemView.findViewById<TextView>(ViewIds.desc)
        }

        private val buttonView by lazy {
            itemView.findViewById<TextView>(ViewIds.button)
        }

        private val iconView by lazy {
            itemView.findViewById<ImageView>(ViewIds.icon)
        }

        fun bind(title: String, desc: String, icon: Int) {
            titleView.text = title
            descView.text = desc
            iconView.setImageResource(icon)
        }

        fun setButton(isShowDiscoverButton: Boolean, callBack: () -> Unit) {
            buttonView.visibility = if (isShowDiscoverButton) View.VISIBLE else View.GONE
            ViewVisibilityUtils.ensureViewVisibility(buttonView)
            buttonView.setOnClickListener { callBack() }
        }
    }

    companion object {
        /**
         * Values returned by getItemViewType and matched in onCreateViewHolder, where any value
         * other than VIEW_TYPE_EMPTY builds a device card.
         */
        private const val VIEW_TYPE_DEVICE = 1
        private const val VIEW_TYPE_EMPTY = 2
    }

}
