package app.core

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the columns of a grid evenly: each item takes its share of the gaps between columns, so
 * the outer edges get none, and every row below the first gets the same gap on top.
 */
class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Float) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        outRect.left = (column * spacing / spanCount).toInt()
        outRect.right = (spacing - (column + 1) * spacing / spanCount).toInt()
        outRect.top = if (position >= spanCount) spacing.toInt() else 0
    }
}
