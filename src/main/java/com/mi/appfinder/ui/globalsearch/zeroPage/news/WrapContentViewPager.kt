/*
 * A ViewPager whose height follows the page currently shown, and whose swiping can be switched
 * off. onMeasure finds the current page by the tag "vp_page_" plus currentItem and measures it
 * with no height limit. It then hands that height to ViewPager as an exact size. If no child has
 * that tag, it uses the tallest child instead. The scrollable flag controls both touch handling
 * and touch interception.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.news

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import pager.OnPageSelectListener
import pager.PageSelectWatcher
import androidx.viewpager.widget.ViewPager

class WrapContentViewPager(context: Context, attrs: AttributeSet) :
    ViewPager(context, attrs) {

    /**
     * When false, touches are consumed without paging and are never intercepted from child views.
     */
    var scrollable = true

    var selectListener: OnPageSelectListener? = null

    init {
        addOnPageChangeListener(PageSelectWatcher(this))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        var height = 0

        // 获取当前选中的 page view
        val view: View? = findViewWithTag("vp_page_" + currentItem)

        if (view != null) {
            // 测量当前 page view 的大小
            view.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            height = view.measuredHeight
        } else {
            // 异常情况下，取最大的高度
            val count = childCount
            // Every child is measured the same way and the tallest wins, so heights 300, 520 and
            // 410 give 520.
            for (i in 0 until count) {
                val child = getChildAt(i)
                if (child != null) {
                    child.measure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    )
                    height = Math.max(height, child.measuredHeight)
                }
            }
        }

        // If every measured height is zero, use the size the parent offered.
        if (height == 0) {
            height = MeasureSpec.getSize(heightMeasureSpec)
        }

        val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)


    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (scrollable) {
            return super.onTouchEvent(ev)
        } else {
            // Consuming the event keeps it from parent views while skipping ViewPager's drag
            // handling.
            return true
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // When not scrollable, super is never asked, so children always get the gesture.
        return scrollable && super.onInterceptTouchEvent(ev)
    }

    fun setSelectedListener(selectListener: OnPageSelectListener) {
        this.selectListener = selectListener
    }

}
