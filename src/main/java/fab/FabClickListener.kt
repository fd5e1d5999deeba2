package fab

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.R
import app.feed.ZeroPageListAdapter
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsCardItem

/** The news card's scroll-to-top button: the selected page's list goes back to its first item and the button hides. */
class FabClickListener(val adapter: ZeroPageListAdapter, val item: NewsCardItem, val pager: ViewPager2) : View.OnClickListener {
    override fun onClick(v: View) {
        val pages = pager.getChildAt(0) as? RecyclerView
        val page = pages?.findViewHolderForAdapterPosition(pager.currentItem)
        page?.itemView?.findViewById<RecyclerView>(R.id.rv_list)?.scrollToPosition(0)
        v.visibility = View.GONE
    }
}
