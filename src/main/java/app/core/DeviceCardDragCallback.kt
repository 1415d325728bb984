/*
 * Reorders device cards inside a RecyclerView and reports each drag phase to a DragStateListener.
 * A drag on a card holder becomes pending in onSelectedChanged, is confirmed once onChildDraw sees
 * the card move past 50 pixels, and ends on the idle state or in clearView. For every session the
 * listener gets onDragReady, then onDragStart and onDragDrop only if the drag was confirmed, then
 * onDragEnd, with onDragMove on each draw in between. onMove edits the adapter's item list in
 * place, and onMoved then reports the new id order.
 */
package app.core

import android.graphics.Canvas
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.oplus.mydevices.deviceui.devicecard.adapter.DeviceCardAdapter
import com.oplus.mydevices.deviceui.devicecard.view.homecard.HomeCardView
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData

class DeviceCardDragCallback(
    private val adapter: DeviceCardAdapter?,
    private val onOrderChanged: ((QuickCardDeviceData?, ArrayList<String>) -> Unit)?,
    private val dragActiveListener: ((Boolean) -> Unit)?,
    private val dragStateCallback: DragStateListener
) : ItemTouchHelper.Callback() {

    companion object

    private var draggedDevice: QuickCardDeviceData? = null

    private var pendingDrag: Boolean = false
    private var dragging: Boolean = false
    private var dragSession: DragSession? = null
    private var lastTriggerTime = 0L

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Grid layouts drag in four directions and cannot swipe; linear layouts drag vertically
        // and swipe horizontally.
        val isGrid = recyclerView.layoutManager is GridLayoutManager
        
        // 配置拖拽和滑动的方向
        val dragFlags = if (isGrid) {
            // 网格模式支持四方向拖拽
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or 
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        } else {
            // 列表模式支持上下拖拽
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        
        // List mode allows swiping, but onSwiped only puts the card back, so a swiped card is
        // neither removed nor reordered.
        val swipeFlags = if (isGrid) {
            // 网格模式不支持滑动
            0
        } else {
            // 列表模式支持左右滑动
            ItemTouchHelper.START or ItemTouchHelper.END
        }
        
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    /**
     * With long-press dragging off, a drag starts only when ItemTouchHelper.startDrag is called
     * for a holder.
     */
    override fun isLongPressDragEnabled(): Boolean {
        // 禁用默认的长按拖拽
        return false
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        Logger2.d(
            "DragItemTouchHelperCallback",
            "onSelectedChanged viewHolder = $viewHolder, actionState = $actionState"
        )
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                val currentTime = System.currentTimeMillis()
                // Debounce: a drag starting within 1000 ms of the last attempt is ignored, and the
                // time is updated even then. Example: attempts at 0, 600 and 1500 ms give
                // accepted, ignored, ignored, because 1500 - 600 = 900.
                if (currentTime - lastTriggerTime < 1000) {
                    Logger2.i("DragItemTouchHelperCallback", "ignore frequent triggering, last trigger: $lastTriggerTime, current: $currentTime")
                    lastTriggerTime = currentTime
                    return
                }
                lastTriggerTime = currentTime
                // Only card holders open a session; for any other holder pendingDrag stays false,
                // so the idle branch below does nothing.
                if (viewHolder is DeviceCardAdapter.CardViewHolder) {
                    dragActiveListener?.invoke(true)
                    startDrag(viewHolder)
                }
            }
            ItemTouchHelper.ACTION_STATE_IDLE -> {
                dragActiveListener?.invoke(false)
                // onDragDrop is sent only for a confirmed drag; a pending drag that never moved 50
                // px gets onDragEnd without a drop.
                if (dragging || pendingDrag) {
                    endDragIfNeeded()
                    releaseDrag()
                }
            }
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is DeviceCardAdapter.CardViewHolder) {
            dragActiveListener?.invoke(false)
        }
        // When clearView runs after the idle state, the flags are already reset, so onDragEnd is
        // not sent twice.
        if (dragging || pendingDrag) {
            releaseDrag()
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        Logger2.d("DragItemTouchHelperCallback", "onSwiped")
        // Rebinding the item makes the swiped card go back to its place.
        adapter?.notifyItemChanged(viewHolder.absoluteAdapterPosition)
    }
    
    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        // 位移超过阈值时确认拖拽
        if (viewHolder is DeviceCardAdapter.CardViewHolder) {
            // Either axis is enough: dX = 30, dY = -60 confirms the drag because |-60| > 50.
            val moved = Math.abs(dX) > 50 || Math.abs(dY) > 50
            if (moved && pendingDrag) {
                confirmDrag()
            }
        }
        // This runs on every draw while a session exists, including while the drag is still
        // pending.
        dispatchDragUpdate()
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPosition = viewHolder.absoluteAdapterPosition
        val toPosition = target.absoluteAdapterPosition

        Logger2.d(
            "DragItemTouchHelperCallback",
            "fromPosition -> $fromPosition toPosition -> $toPosition " +
                    "mCardAdapter -> $adapter"
        )
        val items = adapter!!.items
        // The cast requires the adapter's items to be a mutable list. The remove-then-insert moves
        // one card: moving from 0 to 2 in [A, B, C] gives [B, C, A].
        val mutableDevices: MutableList<QuickCardDeviceData>? = items as MutableList<QuickCardDeviceData>
        if (mutableDevices.isNullOrEmpty()) {
            return false
        }
        // Kept so that onMoved can report which device was moved.
        draggedDevice = mutableDevices[fromPosition]
        mutableDevices.removeAt(fromPosition)
        mutableDevices.add(toPosition, draggedDevice!!)
        adapter.notifyItemMoved(fromPosition, toPosition)
        adapter.snapshotItems()
        return true
    }

    override fun onMoved(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        fromPos: Int,
        target: RecyclerView.ViewHolder,
        toPos: Int,
        x: Int,
        y: Int
    ) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
        val items = adapter?.items
        if (items.isNullOrEmpty()) return
        val orderedCardIds = ArrayList<String>(items.size)
        // Ids are taken in the list's current order, which already includes the move made in
        // onMove.
        items.forEach { orderedCardIds.add(it.id) }
        onOrderChanged?.invoke(draggedDevice, orderedCardIds)
    }

    private fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        // The item view must be a HomeCardView; any other view type throws ClassCastException
        // here.
        val holder = viewHolder.itemView as HomeCardView
        val overlay = CardOverlayView(holder.context, holder)
        dragSession = DragSession(overlay, holder)
        // The listener gets onDragReady before the drag counts as pending, so onDragStart can only
        // follow it.
        dragStateCallback.onDragReady(dragSession!!)
        pendingDrag = true
    }

    /**
     * Moves a drag from pending to dragging exactly once; calling it again, or with no pending
     * drag, does nothing.
     */
    fun confirmDrag() {
        if (pendingDrag) {
            pendingDrag = false
            dragging = true
            dragSession?.let { dragStateCallback.onDragStart(it) }
        }
    }

    fun dispatchDragUpdate() {
        dragSession?.let { dragStateCallback.onDragMove(it) }
    }

    /**
     * Changes dragging to false before sending onDragDrop, so a second call does not drop the card
     * again.
     */
    fun endDragIfNeeded() {
        if (dragging) {
            dragging = false
            dragSession?.let { dragStateCallback.onDragDrop(it) }
        }
    }

    /**
     * Lets outside code abort a session: onDragEnd is sent without onDragDrop and the flags are
     * cleared.
     */
    fun resetDrag() {
        if (dragging || pendingDrag) {
            releaseDrag()
        }
    }

    private fun releaseDrag() {
        pendingDrag = false
        dragging = false
        dragSession?.let { dragStateCallback.onDragEnd(it) }
        // Once the session is null, dispatchDragUpdate stops sending onDragMove.
        dragSession = null
    }

    fun isDragging(): Boolean = dragging
}
