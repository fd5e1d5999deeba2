/*
 * Reacts to list scrolling in one of two modes chosen by kind. Kind 0 asks the owner to check item
 * exposure when scrolling stops. Kind 1 loads the next page when the user scrolls near the end of
 * the list. Paging reads and sets shared flags on the owner and its adapter so that one load
 * blocks further ones, then picks the load call by channel.
 */
package app.news

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.bridge.CallbackBridge
import app.bridge.DelegateWrapper
import app.delegate.TaggedDelegate

class NewsScrollListener(private val owner: NewsListFragment, private val kind: Int) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (kind) {
            0 -> {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    owner.checkExpose()
                }
            }
            else -> {}
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (kind) {
            1 -> {
                val canScrollVertically = recyclerView.canScrollVertically(1) // 是否还能向下滚动

                val fragment = owner
                // "Near the end" means the last visible position is within four of the item count;
                // for example, with 20 items, paging starts at position 16. An empty adapter, or a
                // layout manager that is neither grid type, never triggers paging.
                val isLastItemVisible = if (fragment.newsListRV.layoutManager is GridLayoutManager) {
                    val lastVisible = (fragment.newsListRV.layoutManager as? GridLayoutManager)?.findLastVisibleItemPosition() ?: 0
                    val total = fragment.newsListRV.adapter?.getItemCount() ?: 0
                    if (total <= 0) false else lastVisible >= (total - 4)
                } else if (fragment.newsListRV.layoutManager is StaggeredGridLayoutManager) {
                    // For a staggered grid, the largest last-visible position across all spans is
                    // used.
                    val lastVisible = (fragment.newsListRV.layoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(null).maxOrNull() ?: 0
                    val total = fragment.newsListRV.adapter?.getItemCount() ?: 0
                    if (total <= 0) false else lastVisible >= (total - 4)
                } else false

                // 滚动到接近列表末尾时加载更多
                if (dy != 0 && isLastItemVisible) {
                    // pendingRefresh and adapter.hasMore are set before the request is made, so
                    // later scroll events fail this check until those flags are cleared.
                    // isFirstLoading blocks paging while the first page is still loading.
                    if (!fragment.pendingRefresh && fragment.hasMore && !fragment.adapter.hasMore && !fragment.adapter.isFirstLoading) {
                        fragment.pendingRefresh = true
                        fragment.adapter.hasMore = true
                        // The game channel pages by category, purun_live pages by sports cid, and
                        // every other channel goes through loadNews. All three calls pass true.
                        if (fragment.mCurChannel == "game") fragment.loadCategory(TaggedDelegate(fragment, 23), fragment.category, true)
                        else if (fragment.mCurChannel == "purun_live") fragment.loadCategory(CallbackBridge(fragment), fragment.sportsCid, true)
                        else fragment.loadNews(DelegateWrapper(fragment), true)
                    }
                    // 没有更多数据且已无法继续滚动时，更新列表底部状态
                    if (!fragment.hasMore && !canScrollVertically) fragment.adapter.hasMore = false
                }
            }
            else -> {}
        }
    }
}
