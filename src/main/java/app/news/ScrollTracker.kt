package app.news

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Touch listener that NewsListFragment adds to its list after the TouchSlopInterceptor. Nothing in
 * the app reads what it sees, so it only watches: it never takes a touch from the list.
 */
class ScrollTracker : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = false

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
