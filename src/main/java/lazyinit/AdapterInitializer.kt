package lazyinit

import androidx.core.view.GestureDetectorCompat
import app.feed.ZeroPageListAdapter
import app.finder.adapter.SearchGestureListener

/** Builds the zero page list's gesture detector (read by KeyboardTouchListener) on first use. */
class AdapterInitializer(val adapter: ZeroPageListAdapter, val kind: Int) : () -> GestureDetectorCompat {
    override fun invoke() = GestureDetectorCompat(adapter.context, SearchGestureListener(adapter, 3))
}
