package tasks

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The image search camera's function titles: the first and the last title get half the free width
 * before and after them, so the snap helper can bring every title to the middle.
 */
class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        val edge = (parent.width - (view.layoutParams?.width ?: 0)).coerceAtLeast(0) / 2
        outRect.left = if (position == 0) edge else 0
        outRect.right = if (position == last) edge else 0
    }
}
