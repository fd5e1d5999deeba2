/*
 * Adds spacing around items in a two-column list. Every item gets a 12 dp bottom inset and a 4 dp
 * gap on one side. The side depends on whether the item's layout position is even or odd, and on
 * the leftFirst flag.
 */
package app.news

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.overlay.SearchUtils

/**
 * 列表装饰
 * @param leftFirst 控制两列条目间距位于左侧还是右侧
 */
internal class GridSpacingDecoration(private val context: Context, private val leftFirst: Boolean) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        // The parity of the layout position picks the side. With leftFirst, position 4 gets 4 dp
        // on the left and position 5 gets 4 dp on the right. Without it, the sides swap.
        when (layoutParams.getViewLayoutPosition() % 2) {
            // The indexed assignment calls Rect.set(left, top, right, bottom), so the value on the
            // right of the equals sign becomes the bottom inset.
            0 -> if (leftFirst) outRect[SearchUtils.dpToPx(4f, context), 0, 0] = SearchUtils.dpToPx(12f, context)
            else outRect[0, 0, SearchUtils.dpToPx(4f, context)] = SearchUtils.dpToPx(12f, context)

            1 -> if (leftFirst) outRect[0, 0, SearchUtils.dpToPx(4f, context)] = SearchUtils.dpToPx(12f, context)
            else outRect[SearchUtils.dpToPx(4f, context), 0, 0] = SearchUtils.dpToPx(12f, context)
        }
    }
}
