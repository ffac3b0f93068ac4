package com.baidu.gamebooster.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves space between the items of a linear list: space between neighbours, edge before the
 * first and after the last, along the given orientation (RecyclerView.VERTICAL or HORIZONTAL).
 */
class LinearItemDecoration(
    private val orientation: Int,
    private val space: Int,
    private val edge: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val start = if (position == 0) edge else space
        val end = if (position == state.itemCount - 1) edge else 0
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, start, 0, end)
        } else {
            outRect.set(start, 0, end, 0)
        }
    }
}
