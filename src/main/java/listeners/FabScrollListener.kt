package listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Shows the news card's scroll-to-top button only while the zero page list can't scroll further down. */
class FabScrollListener(val fab: View?, val kind: Int) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        fab?.visibility = if (recyclerView.canScrollVertically(1)) View.GONE else View.VISIBLE
    }
}
