/*
 * Spaces RecyclerView items in one of two modes, chosen by the constructor. Mode 0 puts a top gap
 * in pixels above every item but the first. Mode 1 writes margins straight into each child's
 * layout params instead of using offsets. It keeps 12 dp between items and a 22 dp top margin, and
 * gives the first and last items a side gap in dp that it works out once from the screen width.
 * RTL layout swaps the left and right sides.
 */
package app.tasks

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.UiUtils

class SpacingDecoration : RecyclerView.ItemDecoration {

    /**
     * The unit depends on mode: pixels in mode 0, used directly as the top offset, and dp in mode
     * 1, where 0 means not yet worked out.
     */
    var spacing: Int = 0
    val mode: Int

    constructor(spacing: Int) {
        this.mode = 0
        this.spacing = spacing
    }

    constructor() {
        mode = 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (mode) {
            0 -> {
                val position = parent.getChildAdapterPosition(view)
                outRect.top = if (position == 0) 0 else spacing
            }
            else -> {
                val position = parent.getChildAdapterPosition(view)

                val isFirstItem = position == 0

                // spacing (in dp) is worked out once so that the first and last items sit centered
                if (!isFirstItem && spacing == 0) {
                    // Worked example: a screen 1080 px wide at density 3 is 360 dp. A first child
                    // 900 px wide is 300 dp, so spacing becomes (360 - 300) / 2 = 30 dp. Until a
                    // non-first item triggers this, spacing stays 0.
                    val firstChild = parent.getChildAt(0)
                    val childWidth = firstChild.width / view.context.resources.displayMetrics.density
                    val displayMetrics = view.context.resources.displayMetrics
                    spacing = ((displayMetrics.widthPixels / displayMetrics.density - childWidth) / 2).toInt()
                }
                val layoutParams = view.layoutParams
                val adapter = parent.adapter
                val itemCount = adapter!!.itemCount
                val isRtl = UiUtils.isRtlLayout()

                val left: Int
                val right: Int
                val leading: Int
                val trailing: Int
                if (isFirstItem) {
                    // The outer gap uses spacing for the first item and 12 dp for inner edges. The
                    // last item gets the same treatment on its trailing side, and a single item is
                    // both first and last.
                    leading = dpToPx(spacing)
                } else {
                    leading = dpToPx(12)
                }
                val isLastItem = position == itemCount - 1
                if (isLastItem) {
                    trailing = dpToPx(spacing)
                } else {
                    trailing = dpToPx(12)
                }
                // Leading and trailing are logical sides. In RTL, the first item's wide gap ends
                // up on the right.
                if (isRtl) {
                    right = leading
                    left = trailing
                } else {
                    left = leading
                    right = trailing
                }
                val marginLayoutParams = layoutParams as RecyclerView.LayoutParams
                marginLayoutParams.setMargins(left, dpToPx(22), right, 0)
                view.layoutParams = marginLayoutParams
                // The base call leaves the decoration offsets at zero, so the spacing comes from
                // the margins set just above.
                super.getItemOffsets(outRect, view, parent, state)
            }
        }
    }

    companion object {
        @JvmStatic
        fun dpToPx(dp: Int): Int {
            val density = Resources.getSystem().displayMetrics.density
            // Uses the system display density, not the view's, and rounds to the nearest pixel.
            // For example, 12 dp at density 2.75 gives 33.5, which becomes 33.
            return (dp.toFloat() * density + 0.5f).toInt()
        }
    }
}
