package insets

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2
import app.feed.ZeroPageListAdapter
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsCardItem

/** Re-sizes the news pager to the list whenever the window insets change; the insets pass on unchanged. */
class PagerInsetsListener(
    val adapter: ZeroPageListAdapter,
    val pager: ViewPager2,
    val item: NewsCardItem,
    val kind: Int
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        adapter.adjustNewsPagerHeight(pager, item)
        return insets
    }
}
