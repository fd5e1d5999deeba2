package app.news

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a [spanCount]-column list: [horizontal] px between columns (half on each side of an
 * item) and [vertical] px below every item.
 */
class SpacingItemDecoration(
    private val horizontal: Int,
    private val vertical: Int,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(horizontal / 2, 0, horizontal / 2, vertical)
    }
}
