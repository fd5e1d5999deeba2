package com.mi.appfinder.ui.globalsearch.widget

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import ui.refresh.SearchViewCallback

/**
 * A pull-to-refresh layout: pulling its content down while the content cannot scroll up shows the
 * refresh header; released past [refreshOffset] it starts refreshing and tells the listener, and
 * [refreshComplete] moves it back.
 */
open class EasyRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField var isRefreshing = false
    /** Whether a refresh is running. */
    val active: Boolean
        get() = isRefreshing
    /** 0 idle, 1 refreshing. */
    @JvmField var refreshState = 0
    @JvmField var refreshOffset = (64 * resources.displayMetrics.density).toInt()
    /** Moves back faster after a refresh. */
    @JvmField var fastReset = false
    private var enablePullToRefresh = false
    private var headView: View? = null
    private var listener: SearchViewCallback? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var dragging = false
    private var offset = 0
    private var animator: ValueAnimator? = null

    fun setRefreshHeadView(view: View) {
        headView?.let { removeView(it) }
        headView = view
        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        view.translationY = -refreshOffset.toFloat()
    }

    fun setOnRefreshListener(listener: SearchViewCallback) {
        this.listener = listener
    }

    fun setEnablePullToRefresh(enable: Boolean) {
        enablePullToRefresh = enable
    }

    fun setFastScrollMode(fast: Boolean) {
        fastReset = fast
    }

    /** Whether the content can still scroll up, in which case a pull scrolls it instead. */
    open fun canChildScrollUp(): Boolean {
        val content = getChildAt(childCount - 1) ?: return false
        return content.canScrollVertically(-1)
    }

    fun refreshComplete() {
        isRefreshing = false
        refreshState = 0
        animateOffsetTo(0, if (fastReset) 100 else 250)
    }

    /** The directed result page's name for [refreshComplete]. */
    fun finishRefresh() = refreshComplete()

    fun animateOffsetTo(target: Int, duration: Int) {
        // A new move replaces the running one (a refresh that ends at once moves the content back).
        animator?.cancel()
        val animator = ValueAnimator.ofInt(offset, target)
        animator.duration = duration.toLong()
        animator.addUpdateListener { moveTo(it.animatedValue as Int) }
        animator.start()
        this.animator = animator
    }

    private fun moveTo(newOffset: Int) {
        offset = newOffset
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.translationY = (if (child === headView) newOffset - refreshOffset else newOffset).toFloat()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!enablePullToRefresh || isRefreshing || canChildScrollUp()) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (ev.y - downY > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(event)
        when (event.actionMasked) {
            // The content follows the finger at half its speed.
            MotionEvent.ACTION_MOVE -> moveTo(((event.y - downY) / 2).toInt().coerceAtLeast(0))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                if (offset >= refreshOffset) {
                    isRefreshing = true
                    refreshState = 1
                    animateOffsetTo(refreshOffset, 250)
                    listener?.onRefresh()
                } else {
                    animateOffsetTo(0, 250)
                }
            }
        }
        return true
    }
}
