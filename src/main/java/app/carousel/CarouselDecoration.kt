/*
 * Sets horizontal offsets for RecyclerView items so that the first three items fit into three
 * equal slots across the parent's width, and gives every other item fixed side margins. The only
 * constructor sets mode to 1, so getItemOffsets always takes the first branch, which casts
 * resource and payload back to Context and NewsListFragment.
 */
package app.carousel

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.news.NewsListFragment
import app.overlay.dpToPx

class CarouselDecoration : RecyclerView.ItemDecoration {

    val mode: Int
    val resource: Any
    val payload: Any

    constructor(context: Context, fragment: NewsListFragment) {
        mode = 1
        resource = context
        payload = fragment
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (mode) {
            1 -> {
                val position = parent.getChildAdapterPosition(view)
                val itemCount = 3
                val context = resource.let { it as Context }
                val itemWidth = (104f).dpToPx(context)
                // Each slot is a third of the parent width, using integer division. For example, a
                // width of 960 with an itemWidth of 240 gives a remainingSpace of 80 and a padding
                // of 40.
                val remainingSpace = parent.width / itemCount - itemWidth
                val padding = remainingSpace / 2

                // The first three items are centered unless the "recent" category is shown.
                if (position < itemCount && payload.let { it as NewsListFragment }.category != "recent") {
                    // Only the left offset is set here, so the right offset keeps its incoming
                    // value. A position of -1 matches no case and leaves the rect unchanged.
                    when (position) {
                        0 -> outRect.left = remainingSpace - 3f.dpToPx(context)
                        1 -> outRect.left = padding
                        2 -> outRect.left = 3f.dpToPx(context)
                    }
                } else {
                    outRect.left = 16f.dpToPx(context)
                    outRect.right = 16f.dpToPx(context)
                }
            }
            else -> {
                super.getItemOffsets(outRect, view, parent, state)
            }
        }
    }
}
