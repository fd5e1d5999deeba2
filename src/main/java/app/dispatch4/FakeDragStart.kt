package app.dispatch4

import android.view.VelocityTracker
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * The start of a ViewPager2 fake drag as the banner's auto-scroll task (kind 15) spells it out.
 * ViewPager2 keeps its fake-drag and scroll-event state private, so the values the task sets are
 * kept here; resetting the scroll adapter into the fake-drag state begins the pager's fake drag.
 */
class FakeDragStart(val view: ViewPager2) {
    var requestedDistance = 0
    var draggedDistance = 0
    var dragStartTime = 0L
    var velocityTracker: VelocityTracker? = null
    var maxFlingVelocity = 0
    val scrollAdapter = ScrollAdapter()
    val recyclerView = PagerList()

    inner class ScrollAdapter {
        val scrollState: Int
            get() = view.scrollState
        var adapterState = 0

        fun resetState(fakeDrag: Boolean) {
            if (fakeDrag && !view.isFakeDragging) view.beginFakeDrag()
        }
    }

    /** The pager's list; G0 stops its scrolling. */
    inner class PagerList {
        fun G0() = (view.getChildAt(0) as RecyclerView).stopScroll()
    }
}
