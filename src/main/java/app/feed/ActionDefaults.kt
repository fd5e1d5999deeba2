package app.feed

import androidx.viewpager2.widget.ViewPager2
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsCardItem

/**
 * Posted on the news pager when the card attaches (kind 0: sizes the pager) or once a channel page
 * is selected (kind 2): reports the channels' show
 * and the selected channel's impression, each once per process.
 */
class ActionDefaults(
    private val owner: ZeroPageListAdapter,
    private val pager: ViewPager2,
    private val newsCard: NewsCardItem,
    private val kind: Int
) : Runnable {
    override fun run() {
        // Kind 0 is posted when the news card attaches: the pager is sized to the list first.
        if (kind == 0) {
            owner.adjustNewsPagerHeight(pager, newsCard)
            return
        }
        ZeroPageListAdapter.reportChannelExposure(newsCard, pager.currentItem)
    }
}
