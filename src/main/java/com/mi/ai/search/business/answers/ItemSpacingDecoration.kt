/*
 * Sets item offsets in three ways chosen by functionId. Ids 0 and 1 space a horizontal row with
 * one value between items and the other at the two ends, mirrored for right-to-left. Any other id
 * spaces a staggered grid by the item's span index.
 */
package com.mi.ai.search.business.answers

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ui.util.UiUtils

/** 自定义RecylerView间的间距 */
 class ItemSpacingDecoration(private val firstSpacing: Int, private val secondSpacing: Int, private val functionId: Int): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (functionId) {
            0 -> {
                // Example for id 0, left-to-right, with firstSpacing 8, secondSpacing 16 and 3
                // items: item 0 gets left 16 and right 8, item 1 left 0 and right 8, item 2 left 0
                // and right 16. Id 1 swaps the two values.
                val position = parent.getChildAdapterPosition(view)
                // With no adapter the count is 0, so no position matches the last item and only
                // the first-item rule applies.
                val itemCount = parent.adapter?.itemCount ?: 0
                // In right-to-left the first item sits at the right, so the roles of left and
                // right swap.
                if (UiUtils.isRtlLayout()) {
                    outRect.left = if (position == itemCount - 1) secondSpacing else firstSpacing
                    outRect.right = if (position == 0) secondSpacing else 0
                } else {
                    outRect.right = if (position == itemCount - 1) secondSpacing else firstSpacing
                    outRect.left = if (position == 0) secondSpacing else 0
                }
            }
            1 -> {
                val position = parent.getChildAdapterPosition(view)
                val itemCount = parent.adapter?.itemCount ?: 0
                if (UiUtils.isRtlLayout()) {
                    outRect.left = if (position == itemCount - 1) firstSpacing else secondSpacing
                    outRect.right = if (position == 0) firstSpacing else 0
                } else {
                    outRect.right = if (position == itemCount - 1) firstSpacing else secondSpacing
                    outRect.left = if (position == 0) firstSpacing else 0
                }
            }
            else -> {
                // 按所在列设置间距
                val column = (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.spanIndex ?: -1
                // Column 0 gets spacing on its right and column 1 on its left, each with
                // secondSpacing below. A view without staggered params (-1), or any other span,
                // gets spacing on both sides.
                when (column) {
                    0 -> {
                        outRect.set(0, 0, firstSpacing, secondSpacing)
                    }
                    1 -> {
                        outRect.set(firstSpacing, 0, 0, secondSpacing)
                    }
                    else -> {
                        outRect.set(firstSpacing, 0, firstSpacing, secondSpacing)
                    }
                }
            }
        }
    }
}
