package pager

import androidx.viewpager2.widget.ViewPager2
import com.mi.ai.search.business.answers.AlteFenMixoutDetailActivity

/**
 * Shows which of the images the mixout detail pager is on, as "position/count" in its title.
 */
class PageChangeListener(
    private val activity: AlteFenMixoutDetailActivity,
    private val images: List<String>
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.title.text = "${position + 1}/${images.size}"
    }
}
