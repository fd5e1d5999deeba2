/*
 * A paging carousel built on ViewPager2, with a row of dot indicators and a timed auto-advance.
 * setData installs the adapter, builds one dot per item, registers the page callback and jumps to
 * a start page near the middle of the int range. startAutoScroll and stopAutoScroll post or remove
 * a single delayed task on a main-thread handler. Touches, attaching, detaching and window
 * visibility changes restart or stop that timer. The page callback and the scroll task are both
 * constructed with this view.
 */
package com.mi.appfinder.ui.globalsearch.view

import app.translate.LanguageAdapter
import callback.PageChangeCallback
import app.dispatch4.DispatchTask
import app.overlay.dpToPx
import app.search9.ItemClickListener
import adapter.ItemBinder
import com.mi.appfinder.common.bean.FinderEntity
import listener.OnCarouseReadyListener
import listener.OnCarouseShowListener
import listener.OnUserPageChangeListener
import tracking.TrackEvent
import app.drasatia.PlatformHelper
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.mi.appfinder.R
import logging.Logger
import kotlin.math.abs

class BannerView : ConstraintLayout {

    private val tag = "BannerView"

    var viewPager: ViewPager2
    private var indicatorLayout: LinearLayout
    /**
     * Holds the last list passed to setData, including an empty one. Its size decides whether
     * auto-scroll runs at all.
     */
    var items: List<*> = emptyList<Any?>()

    var currentPosition = 0

    // 轮播间隔，单位毫秒
    var waitingTime = 3000L
        /**
         * setWaitingTime still changes it. The new delay is only used on the next postDelayed in
         * startAutoScroll.
         */
        private set

    var carouselReadyListener: OnCarouseReadyListener? = null
    var carouselShowListener: OnCarouseShowListener? = null

    /**
     * 触屏时自动轮播模式，为 1 时按下会标记为触摸暂停
     */
    var autoScrollMode = 1

    private var userPageChangeListener: OnUserPageChangeListener? = null

    /**
     * Bound to the main looper, so the scroll task runs on the UI thread whichever thread starts
     * it.
     */
    private val handler = Handler(Looper.getMainLooper())
    val autoScrollHandler: Handler
        get() = handler

    private val autoScrollRunnable = DispatchTask(this, 15)

    private val pageChangeCallback = PageChangeCallback(this, 2)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs, 0) {
        LayoutInflater.from(context).inflate(R.layout.carouse_banner_view_layout, this, true)
        viewPager = findViewById(R.id.view_pager)
        indicatorLayout = findViewById(R.id.indicator_layout)
        viewPager.setPageTransformer(PlatformHelper(21, false))
        // Keeps one page on each side of the current one created.
        viewPager.offscreenPageLimit = 1

    }

    // 创建指示器
    private fun setupIndicators(count: Int) {
        indicatorLayout.removeAllViews()
        // With one item or none, no dots are drawn and the ready event below is never reported.
        if (count <= 1) return
        for (i in 0 until count) {
            val indicator = View(context)
            val params = LinearLayout.LayoutParams(
                dpToPx(5),
                dpToPx(5)
            )
            params.setMargins(dpToPx(4), 0, dpToPx(4), dpToPx(6))
            indicator.layoutParams = params
            indicator.setBackgroundResource(R.drawable.commercial_indicator_selector)
            indicatorLayout.addView(indicator)
        }
        // 设置了就绪监听时，只上报一次轮播就绪事件
        if (carouselReadyListener != null && !TrackEvent.carouseReadyReported) {
            TrackEvent("s_native_ads_carouse_ready").report()
            TrackEvent.carouseReadyReported = true
        }
        val childCount = indicatorLayout.childCount
        for (i in 0 until childCount) {
            // The first dot is selected to match the start page, whose position is a multiple of
            // the item count.
            indicatorLayout.getChildAt(i).isSelected = (i == 0)
        }
    }

    /**
     * An index outside 0 until childCount deselects every dot.
     */
    fun selectIndicator(index: Int) {
        for (i in 0 until indicatorLayout.childCount) {
            indicatorLayout.getChildAt(i).isSelected = (i == index)
        }
    }

    // 滑动事件写在这里
    private var touchDownX = 0f
    private var touchDownY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x
        val y = ev.y
        when (ev.action) {
            // A press cancels the pending scroll. pausedByTouch is set only when autoScrollMode is
            // 1.
            MotionEvent.ACTION_DOWN -> {
                touchDownX = x
                touchDownY = y
                parent?.requestDisallowInterceptTouchEvent(true) // 事件自己消费直接父View不处理
                stopAutoScroll()
                if (autoScrollMode == 1) {
                    pausedByTouch = true
                }
            }

            // Release restarts the timer whatever the value of pausedByTouch.
            MotionEvent.ACTION_UP -> {
                parent?.requestDisallowInterceptTouchEvent(false) // 取消事件消费直接父View处理
                startAutoScroll()
            }

            MotionEvent.ACTION_MOVE -> {
                val deltaX = abs(x - touchDownX)
                val deltaY = abs(y - touchDownY)

                // Both deltas are measured from the down point. For example, 30 px right and 10 px
                // down counts as horizontal, so the banner keeps the gesture.
                if (deltaX > deltaY) {
                    // 横向滑动，阻止父 View 拦截事件
                    parent?.requestDisallowInterceptTouchEvent(true)
                } else {
                    // 纵向滑动，允许父 View 拦截事件
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false) // 事件取消
                startAutoScroll()
            }
        }
        // Every event still reaches ViewPager2. This method only tracks the gesture and the timer.
        return super.dispatchTouchEvent(ev)
    }

    var animator: ValueAnimator? = null

    /** The zero page's form of setData: each bound item is handed to binder. */
    fun bindData(layoutId: Int, data: List<FinderEntity>, binder: ItemBinder<FinderEntity>) {
        setData(layoutId, data, ItemClickListener { view, item -> binder.bind(view, item as FinderEntity) })
    }

    /**
     * @param kind 轮播卡片类型
     * @param data 轮播卡片数据
     * @param listener 轮播卡片点击监听
     */
    fun setData(
        kind: Int,
        data: List<Any>,
        listener: ItemClickListener
    ) {
        // A running fake drag is ended before the adapter is replaced. Failures are logged and
        // setData carries on.
        if (viewPager.isFakeDragging) {
            try {
                animator?.cancel()
                viewPager.endFakeDrag()
            } catch (e: Exception) {
                Logger.warn(tag, "setData cancel animator error : ${e.message}")
            }
        }
        items = data
        // An empty list returns here, leaving the previous adapter, dots and callback in place.
        if (items.isEmpty()) return
        val adapter = LanguageAdapter(kind, data, listener)
        viewPager.adapter = adapter
        setupIndicators(items.size)
        // Unregistering first keeps repeated setData calls from registering the same callback
        // twice.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // This subtracts the remainder so the start is a multiple of the item count. With 4 items,
        // 1073741823 % 4 = 3, so the start is 1073741820.
        val startPosition = if (items.size > 1) {
            Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % items.size
        } else {
            DEFAULT_PAGE
        }
        // If a fake drag is still running, the page is not moved and currentPosition keeps its old
        // value.
        if (!viewPager.isFakeDragging) {
            viewPager.setCurrentItem(startPosition, false)
            currentPosition = startPosition
        }
        if (items.size > 1) {
            startAutoScroll()
        } else {
            stopAutoScroll()
        }
    }

    fun startAutoScroll() {
        if (items.size > 1) {
            // Removing first means at most one scroll task is ever pending.
            stopAutoScroll()
            handler.postDelayed(autoScrollRunnable, waitingTime)
        }
    }

    var pausedByTouch: Boolean = false

    fun stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAutoScroll()
    }

    /**
     * The animator's listeners are dropped and it is cancelled, so nothing runs after the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
        animator?.let {
            it.removeAllUpdateListeners()
            it.cancel()
            animator = null
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            startAutoScroll()
        } else {
            stopAutoScroll()
        }
    }

    fun setAutoScroll(mode: Int) {
        this.autoScrollMode = mode
    }

    fun setOnCarouseReadyListener(listener: OnCarouseReadyListener) {
        this.carouselReadyListener = listener
    }

    fun setOnCarouseShowListener(listener: OnCarouseShowListener) {
        this.carouselShowListener = listener
    }

    fun setOnUserPageChangeListener(listener: OnUserPageChangeListener) {
        this.userPageChangeListener = listener
    }

    fun setWaitingTime(time: Long) {
        this.waitingTime = time
    }

    companion object {
        const val DEFAULT_PAGE = 0
    }
}
