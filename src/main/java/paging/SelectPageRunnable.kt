package paging

import androidx.viewpager2.widget.ViewPager2
import com.mi.appfinder.ui.globalsearch.zeroPage.news.SlidingTabLayout

/** Posted on the news pager: selects the saved page without animation and marks its tab. */
class SelectPageRunnable(val pager: ViewPager2, val position: Int, val tabLayout: SlidingTabLayout, val kind: Int) : Runnable {
    override fun run() {
        pager.setCurrentItem(position, false)
        tabLayout.setCurrentTab(position)
    }
}
