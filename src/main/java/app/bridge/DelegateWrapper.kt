/*
 * Adapts a refresh callback to a news list fragment by clearing its pending-refresh flag and
 * turning off the adapter's has-more state.
 */
package app.bridge

import app.news.NewsListFragment
import app.news.RefreshListener

class DelegateWrapper(@JvmField val delegate: Any?) : RefreshListener {

    override fun onRefresh() {
        // The cast throws ClassCastException unless delegate is a NewsListFragment.
        val newsFragment: NewsListFragment = delegate as NewsListFragment
        newsFragment.pendingRefresh = false
        newsFragment.adapter.setHasMore(false)
    }
}
