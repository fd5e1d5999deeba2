/*
 * Decides, for each gesture, whether the list's parent may intercept touches. On a down event the
 * parent is blocked. Once movement passes the touch slop, the dominant axis decides. On up or
 * cancel, the parent is released. The listener only observes events and never intercepts them
 * itself, so the list and its items handle touches as usual.
 */
package app.news

import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/* 防误触 */
internal class TouchSlopInterceptor(owner: NewsListFragment) : RecyclerView.OnItemTouchListener {
    private var startX: Float = 0f
    private var startY: Float = 0f

    /**
     * The system touch slop in pixels for the list's context, read once when the listener is
     * constructed.
     */
    private val touchSlop: Int = ViewConfiguration.get(owner.newsListRV.getContext()).scaledTouchSlop

    override fun onInterceptTouchEvent(rv: RecyclerView, ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                // Blocking the parent from the first event keeps it from taking the gesture before
                // the direction is known.
                rv.getParent().requestDisallowInterceptTouchEvent(true)
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                val currentX = ev.x
                val currentY = ev.y
                val distanceX = abs(currentX - startX)
                val distanceY = abs(currentY - startY)
                // Nothing changes until either distance passes the slop. For example, with a 16 px
                // slop, moving 20 px sideways and 5 px down releases the parent, so the parent can
                // take a horizontal swipe.
                if (distanceX > touchSlop || distanceY > touchSlop) return if (distanceY > distanceX) {
                    // 垂直滑动时，禁止父层滑动
                    rv.getParent().requestDisallowInterceptTouchEvent(true)
                    false
                } else {
                    // 水平滑动时，允许父层滑动
                    rv.getParent().requestDisallowInterceptTouchEvent(false)
                    false
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                startX = 0f
                startY = 0f
                rv.getParent().requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
