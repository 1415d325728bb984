package app.core

import androidx.recyclerview.widget.RecyclerView

/**
 * Told when a list row asks to be dragged, so the owner can start its ItemTouchHelper on it.
 */
interface DragStartListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
}
