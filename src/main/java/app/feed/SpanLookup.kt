/*
 * Lets rows of FeedAdapter's special view types span all spanCount columns, and sends every other
 * position to the wrapped lookup, or 1 when there is none.
 */
package app.feed

import java.lang.ref.WeakReference
import androidx.recyclerview.widget.GridLayoutManager

internal class SpanLookup(
    adapter: FeedAdapter,
    private val spanCount: Int,
    private val fallbackLookup: GridLayoutManager.SpanSizeLookup?
) : GridLayoutManager.SpanSizeLookup() {
    private val adapterRef = WeakReference(adapter)

    override fun getSpanSize(position: Int): Int {
        // Once the weakly held adapter is gone, every position goes to the fallback.
        val adapter = adapterRef.get() ?: return fallbackLookup?.getSpanSize(position) ?: 1
        if (position < 0 || position >= adapter.itemCount) {
            return 1
        }

        val viewType = adapter.getItemViewType(position)
        if (FeedAdapter.SPECIAL_VIEW_TYPES.contains(viewType)) {
            return spanCount
        }

        return fallbackLookup?.getSpanSize(position) ?: 1
    }
}
