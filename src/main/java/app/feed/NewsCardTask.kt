/*
 * Runnable that asks the owning adapter to adjust the pager's height for the given news card item;
 * every mode value makes that same call.
 */
package app.feed

import androidx.viewpager2.widget.ViewPager2
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsCardItem

class NewsCardTask(
    val owner: ZeroPageListAdapter,
    val pager: ViewPager2,
    val item: NewsCardItem,
    val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> owner.adjustNewsPagerHeight(pager, item)
            1 -> owner.adjustNewsPagerHeight(pager, item)
            else -> owner.adjustNewsPagerHeight(pager, item)
        }
    }
}
