/*
 * Shows a horizontal row of text tabs built from titles, with one tab styled as selected.
 * notifyDataSetChanged rebuilds the tabs and reapplies currentTab, and setCurrentTab restyles
 * every tab and scrolls to the chosen one. pageChangeCallback forwards each selected page to
 * setCurrentTab, so a ViewPager2 it is registered on moves the tabs with it.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.news

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.finder.adapter.SearchClickListener
import app.zennorex.PropertyBuffer
import com.mi.appfinder.R
import pager.ScrollRefreshView

/** The zero page's news channel tabs: one text tab per title, kept in step with its pager. */
class SlidingTabLayout(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    @JvmField val tabStrip = LinearLayout(context)
    @JvmField var tabSelectedListener: PropertyBuffer? = null
    @JvmField var viewPager: ScrollRefreshView? = null
    @JvmField var viewPager2: ViewPager2? = null
    // smooth scroll when a tab is clicked
    @JvmField var automatic = true
    @JvmField var currentTab = 0
    /**
     * titles is read only by notifyDataSetChanged, so a new list shows nothing until that call.
     */
    var titles: ArrayList<String>? = null
    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) = setCurrentTab(position)
    }

    init {
        isHorizontalScrollBarEnabled = false
        // tabStrip is the scroll view's only child, and every tab goes into it.
        addView(tabStrip)
    }

    fun setOnTabSelectListener(listener: PropertyBuffer?) {
        tabSelectedListener = listener
    }

    /**
     * An out-of-range index is still stored. No tab is then selected and no scroll happens,
     * because getChildAt returns null.
     */
    fun setCurrentTab(index: Int) {
        currentTab = index
        // The chosen tab is drawn as the game strip draws its chosen tab.
        for (i in 0 until tabStrip.childCount) {
            val tab = tabStrip.getChildAt(i) as TextView
            tab.isSelected = i == index
            tab.setTextColor(context.getColor(if (i == index) R.color.gs_subtab_selected else R.color.gs_subtab_unselected))
            tab.setTypeface(null, if (i == index) Typeface.BOLD else Typeface.NORMAL)
        }
        // Scrolls so the tab's left edge meets the view's left edge, within the scroll range.
        tabStrip.getChildAt(index)?.let { smoothScrollTo(it.left, 0) }
    }

    fun notifyDataSetChanged() {
        tabStrip.removeAllViews()
        titles?.forEach { title ->
            val tab = TextView(context)
            tab.text = title
            // setPadding takes pixels, so this spacing does not scale with screen density.
            tab.setPadding(24, 12, 24, 12)
            tab.setOnClickListener(SearchClickListener(this, tab, title, 14))
            tabStrip.addView(tab)
        }
        // Reapplies the stored index to the new tabs, so the selection survives a rebuild.
        setCurrentTab(currentTab)
    }
}
