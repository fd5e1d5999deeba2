package pager

import androidx.viewpager.widget.ViewPager
import com.mi.appfinder.ui.globalsearch.zeroPage.news.WrapContentViewPager

/**
 * On each page selection the pager measures again, so its height follows the new page, and its
 * select listener hears the position.
 */
class PageSelectWatcher(private val pager: WrapContentViewPager) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        pager.requestLayout()
        pager.selectListener?.onPageSelected(position)
    }
}
