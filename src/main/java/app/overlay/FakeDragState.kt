package app.overlay

import android.os.SystemClock
import android.view.VelocityTracker
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import java.util.WeakHashMap

/**
 * A ViewPager2 fake drag as the banner's auto-scroll frames drive it (AnimationUpdateListener's
 * banner kind): enabled while the pager is fake dragging (beginFakeDrag), the offsets carry the
 * fractional pixels between frames, and the moves go to the pager's RecyclerView.
 */
class FakeDragState(val pager: ViewPager2) {
    val dragState: FakeDragState
        get() = this
    val enabled: Boolean
        get() = pager.isFakeDragging
    var targetOffset = 0f
    var appliedOffset = 0f
    var downTime = SystemClock.uptimeMillis()
    val velocityTracker: VelocityTracker = VelocityTracker.obtain()
    val recyclerView: RecyclerView
        get() = pager.getChildAt(0) as RecyclerView
    val layoutManager: LinearLayoutManager
        get() = recyclerView.layoutManager as LinearLayoutManager
    var lastFrameTime = 0L
}

private val fakeDragStates = WeakHashMap<ViewPager2, FakeDragState>()

/** The pager's fake-drag state; a frame more than 200 ms after the last one starts a new drag. */
val ViewPager2.fakeDragState: FakeDragState
    get() {
        val state = fakeDragStates.getOrPut(this) { FakeDragState(this) }
        val now = SystemClock.uptimeMillis()
        if (now - state.lastFrameTime > 200) {
            state.targetOffset = 0f
            state.appliedOffset = 0f
            state.downTime = now
            state.velocityTracker.clear()
        }
        state.lastFrameTime = now
        return state
    }
