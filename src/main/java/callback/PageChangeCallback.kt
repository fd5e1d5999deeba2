package callback

import androidx.viewpager2.widget.ViewPager2
import com.mi.appfinder.ui.globalsearch.view.BannerView

/** The banner carousel's page callback (kind 2): a selected page moves the position and its dot. */
class PageChangeCallback(private val banner: BannerView, private val kind: Int) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        banner.currentPosition = position
        if (banner.items.isNotEmpty()) banner.selectIndicator(position % banner.items.size)
    }
}
