/*
 * A vertical RecyclerView that acts as the nested-scrolling parent of an inner RecyclerView
 * (currentChildRecyclerView) and moves scrolling from itself to that child once its own content
 * reaches the bottom. The nested callbacks let the parent take downward drags until it can scroll
 * no further, and take back upward scroll the child leaves over. dispatchTouchEvent splits each
 * gesture at ACTION_DOWN. Touches inside the child's screen bounds pass straight through. Touches
 * elsewhere are velocity-tracked and, once isAtBottom holds, redirected to the child as direct
 * scrolls or a fling. onScrolled does the same for the parent's own fling, turning its per-frame
 * distance into a fling velocity for the child.
 */
package com.mi.appfinder.ui.globalsearch.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nestedscroll.NestedScrollAxes
import androidx.core.view.NestedScrollingParent3

class NestedParentRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    RecyclerView(context, attrs, defaultFlag), NestedScrollingParent3 {

    /**
     * Must be set and attached to a window for any hand-off to run; while null, touch dispatch is
     * plain RecyclerView behaviour and onScrolled never starts a child fling.
     */
    var currentChildRecyclerView: RecyclerView? = null
    /**
     * Y of the previous event in this view's coordinates; subtracting the next MOVE's y gives
     * deltaY, which is positive when the finger moves up.
     */
    private var lastTouchY = 0f
    /**
     * Obtained only for gestures that start outside the child, then recycled and nulled at UP or
     * CANCEL, so each gesture starts with an empty track.
     */
    private var velocityTracker: VelocityTracker? = null

    /**
     * uptimeMillis of the previous onScrolled call, updated on every call, so the measured
     * interval spans two consecutive scroll callbacks.
     */
    private var lastScrollTime = 0L

    /**
     * True once a MOVE has sent CANCEL through normal dispatch and the gesture drives the child
     * directly; reset on DOWN, UP, CANCEL and when the hand-off condition stops holding.
     */
    private var isHandOffActive = false
    /**
     * Set at ACTION_DOWN from the child's screen bounds and cleared when onInterceptTouchEvent
     * intercepts; while true, later events skip all hand-off logic.
     */
    private var isTouchOnChild = false
    private val scrollOffsetHelper = NestedScrollAxes()
    /**
     * Both limits are in px per second and are read on first use. The max caps the tracker and the
     * child fling; the min is the speed a release must exceed to hand off.
     */
    private val maxVelocity by lazy { ViewConfiguration.get(context).scaledMaximumFlingVelocity }
    private val minVelocity by lazy { ViewConfiguration.get(context).scaledMinimumFlingVelocity }

    private val trackerMaxVelocity: Int get() = maxVelocity
    private val trackerMinVelocity: Int get() = minVelocity

    init {
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    /**
     * Counts as bottomed out when the view cannot scroll down. With a LinearLayoutManager it also
     * counts when the last item is visible and its top is at most 5 px. Example: 10 items, last
     * visible position 9 with top 3 gives true even if canScrollVertically(1) still holds; with
     * top 40, the result falls back to canScrollVertically.
     */
    fun isAtBottom(): Boolean {
        val lm = layoutManager
        val isAtBottom = if (lm is LinearLayoutManager) {
            val lastVisibleItem = lm.findLastVisibleItemPosition()
            val totalItemCount = lm.itemCount
            if (lastVisibleItem == totalItemCount - 1) {
                val lastChild = lm.findViewByPosition(lastVisibleItem)
                val localTop = 5
                (lastChild != null && lastChild.top <= localTop) || !canScrollVertically(1)
            } else {
                !canScrollVertically(1)
            }
        } else {
            !canScrollVertically(1)
        }
        return isAtBottom
    }


    // NestedScrollingParent实现
    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        // 只接受纵向滚动
        val isVerticalScroll = (nestedScrollAxes and SCROLL_AXIS_VERTICAL) != 0
        return isVerticalScroll
    }

    /**
     * Stores the axes per scroll type, then starts this view's own nested scroll so it can pass
     * scroll on to an ancestor.
     */
    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        // type 为 1 表示非触摸（fling）滚动
        if (type == 1) {
            scrollOffsetHelper.nonTouchAxes = axes
        } else {
            scrollOffsetHelper.touchAxes = axes
        }
        startNestedScroll(SCROLL_AXIS_VERTICAL, type)
    }

    /**
     * Clears only the axes of the type that ended, mirroring onNestedScrollAccepted.
     */
    override fun onStopNestedScroll(target: View, type: Int) {
        if (type == 1) {
            scrollOffsetHelper.nonTouchAxes = 0
        } else {
            scrollOffsetHelper.touchAxes = 0
        }
        stopNestedScroll(type)
    }

    /**
     * Before the child scrolls down, the parent scrolls itself first while it can and reports the
     * offset change it achieved, so the child receives only the remainder. Example: dy = 30 and
     * the parent moves 20 px, so consumed[1] = 20 and the child scrolls 10; a jump beyond 80 px
     * reports the full 30.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // 父容器按需消费滚动距离
        if (dy > 0 && canScrollVertically(1)) {
            val hadScroll = computeVerticalScrollOffset()
            scrollBy(0, dy)
            val actualScroll = computeVerticalScrollOffset() - hadScroll
            // 实际滚动超过 |dy| + 50 时按 dy 计算消费
            val extraTolerance = Math.abs(dy) + 50
            consumed[1] = if (Math.abs(actualScroll) > extraTolerance) {
                dy
            } else {
                actualScroll
            }
        }
    }

    /**
     * Leftover upward scroll is applied to the parent and added to consumed[1] rather than
     * assigned, keeping earlier consumption. Example: with dyUnconsumed = -40 the tolerance is
     * 130, so a real change of -40 adds -40.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray) {
        // 子 View 未消费的向上滚动由父容器继续消费
        if (dyUnconsumed < 0 && canScrollVertically(-1)) {
            // 向上滚动
            val hadScroll = computeVerticalScrollOffset()
            scrollBy(0, dyUnconsumed)
            val actualScroll = computeVerticalScrollOffset() - hadScroll

            val extraTolerance = Math.abs(dyUnconsumed) * 2 + 50
            if (Math.abs(actualScroll) > extraTolerance) {
                consumed[1] += dyUnconsumed
            } else {
                consumed[1] += actualScroll
            }
        }
    }

    /**
     * This overload has no consumed array, so it passes a scratch one whose contents are
     * discarded.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, IntArray(2))
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        // 不处理子 View 的 fling
        return false
    }

    /**
     * While the parent can still scroll down, it takes a positive-velocity fling for itself, and
     * returning true stops the child from flinging; onScrolled later passes the motion to the
     * child at the bottom.
     */
    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        // 正在向上滚动 → 拦截并由父处理
        if (velocityY > 0 && canScrollVertically(1)) {
            fling(0, velocityY.toInt())
            return true
        } else {
            return false
        }
    }


    // 核心优化: 到底后平滑切换为子View接管触摸事件
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val childRecyclerView = currentChildRecyclerView
        // With no child, or while it is not attached, events go through unchanged.
        if (childRecyclerView == null || !childRecyclerView.isAttachedToWindow) return super.dispatchTouchEvent(ev)

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // 1) 先记录是否落在子 RecyclerView 的边界内
                val loc = IntArray(2)
                // Uses raw screen coordinates against the child's on-screen rectangle. Example: a
                // child at y 600 that is 1200 tall does not contain a DOWN at rawY 500, so the
                // parent handles that gesture.
                childRecyclerView.getLocationOnScreen(loc)
                val left = loc[0]
                val top = loc[1]
                val right = left + childRecyclerView.width
                val bottom = top + childRecyclerView.height
                isTouchOnChild = ev.rawX in left.toFloat()..right.toFloat()
                        && ev.rawY in top.toFloat()..bottom.toFloat()
                // 记录按下位置
                lastTouchY = ev.y
                isHandOffActive = false
                //  如果触摸不在子 RecyclerView 内，则初始化 VelocityTracker

                if (!isTouchOnChild) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain()
                    }
                    velocityTracker?.addMovement(ev)
                }
                // 3) 首次事件分发给父 RecyclerView
                return super.dispatchTouchEvent(ev)
            }

            else -> {
                // —— 已经落在子 RecyclerView，直接把后续事件交给子处理 —— //
                if (isTouchOnChild) {
                    return super.dispatchTouchEvent(ev)
                }

                // —— Header 区域的手势才由父 RecyclerView 处理 —— //
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain()
                }
                // The tracker gets a copy of the event; each early return below recycles the copy
                // itself, and the other paths recycle it after the inner when.
                val velocityEvent = MotionEvent.obtain(ev)
                velocityTracker?.addMovement(velocityEvent)

                when (ev.actionMasked) {
                    MotionEvent.ACTION_UP -> {
                        // 计算最终速度，准备过渡到子
                        velocityTracker?.computeCurrentVelocity(1000, trackerMaxVelocity.toFloat())
                        // Gives px per second capped at the max; the negation makes an upward
                        // swipe positive. Example: yVelocity -3000 gives 3000, which flings the
                        // child down through its content.
                        val velocityY = -(velocityTracker?.yVelocity ?: 0f).toInt()
                        isHandOffActive = false

                        // 模拟fling过渡到子
                        if (isAtBottom() && velocityY > trackerMinVelocity && childRecyclerView.canScrollVertically(1)) {
                            childRecyclerView.fling(0, velocityY)
                            velocityTracker?.recycle()
                            velocityTracker = null
                            velocityEvent.recycle()
                            return true
                        } else {
                            // No hand-off, so the tracker is released and the UP continues through
                            // normal dispatch.
                            velocityTracker?.recycle()
                            velocityTracker = null
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // 处理首次到底后的手动移动过渡
                        val currentY = ev.y
                        val deltaY = lastTouchY - currentY
                        if (deltaY > 0 && isAtBottom() && childRecyclerView.canScrollVertically(1)) {
                            if (!isHandOffActive) {
                                // 首次切换：发送CANCEL撤销父
                                isHandOffActive = true
                                // The first qualifying MOVE cancels the gesture for the parent and
                                // its children; this move itself is consumed without scrolling the
                                // child.
                                val cancelEvent = MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL }
                                super.dispatchTouchEvent(cancelEvent)
                                cancelEvent.recycle()
                                // 继续交给子处理后续（返回true消费）
                                lastTouchY = currentY
                                velocityEvent.recycle()
                                return true
                            } else {
                                // 已切换状态：直接给子
                                childRecyclerView.scrollBy(0, deltaY.toInt())
                                lastTouchY = currentY
                                velocityEvent.recycle()
                                return true
                            }
                        } else if (isHandOffActive) {
                            // 向下滚动回到Header：发送DOWN撤销子（模拟）
                            isHandOffActive = false
                            // Once the hand-off condition fails (the finger reverses, the parent
                            // leaves the bottom or the child reaches its end), a synthetic DOWN
                            // restarts normal dispatch from this position.
                            val downEvent = MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_DOWN }
                            super.dispatchTouchEvent(downEvent)
                            downEvent.recycle()
                            // 交回父处理
                            lastTouchY = currentY
                            velocityEvent.recycle()
                            return true
                        } else {
                            // Keeps the delta baseline current even while the parent scrolls
                            // normally.
                            lastTouchY = currentY
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        // 手势取消：重置状态和tracker
                        isHandOffActive = false
                        velocityTracker?.recycle()
                        velocityTracker = null
                    }
                }
                velocityEvent.recycle()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // 核心优化: 动态速度计算（基于滚动间隔）
    override fun onScrolled(dx: Int, dy: Int) {
        val currentTime = SystemClock.uptimeMillis()
        // Only the parent's own fling (SETTLING) moving down at the bottom is converted.
        if (scrollState == SCROLL_STATE_SETTLING && dy > 0 && isAtBottom()) {
            // 计算实时速度
            val childRecyclerView = currentChildRecyclerView
            if (childRecyclerView != null && childRecyclerView.canScrollVertically(1)) {

                val scrollInterval = currentTime - lastScrollTime
                // A 0 ms interval would divide by zero and gaps over 100 ms are ignored;
                // lastScrollTime still updates, so the next callback measures a fresh interval.
                if (scrollInterval in 1..100) { // 有效间隔
                    // Example: 24 px over 16 ms gives 1500 px/s, clamped to at least min + 1 so
                    // the child's fling is not rejected as too slow.
                    val currentVelocity = (dy.toFloat() / scrollInterval * 1000).toInt()
                    val continuousVelocity = currentVelocity.coerceIn(trackerMinVelocity + 1, trackerMaxVelocity)

                    // 立即启动子fling
                    stopScroll()
                    childRecyclerView.fling(0, continuousVelocity)

                }
            }
        }

        lastScrollTime = currentTime
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val intercept = super.onInterceptTouchEvent(e)
        if (intercept) {
            // After the parent takes the gesture, later events go through the tracked hand-off
            // path in dispatchTouchEvent.
            isTouchOnChild = false  // 正常拦截
        }
        return intercept
    }

    companion object {
        /**
         * Passed as the RecyclerView constructor's defStyleAttr.
         */
        const val defaultFlag: Int = 0
    }

}
