/*
 * Tells the grid how many spans each position takes.
 */
package app.news

import androidx.recyclerview.widget.GridLayoutManager

/** 按条目类型和当前频道返回条目所占的 span 数 */
internal class NewsSpanSizeLookup(private val owner: NewsListFragment) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val itemViewType = owner.adapter.getItemViewType(position)
        // The three listed view types take one span. During the first load, every item in the
        // bigo, shopping and ai_tools channels also takes one span. Everything else takes two.
        if (itemViewType == 610 || itemViewType == 612 || itemViewType == 699) return 1
        if (owner.adapter.isFirstLoading) {
            if ("bigo" == owner.mCurChannel || "shopping" == owner.mCurChannel || "ai_tools" == owner.mCurChannel) return 1
        }
        return 2
    }
}
