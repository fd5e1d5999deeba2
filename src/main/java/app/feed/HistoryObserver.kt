/*
 * Receives each history list from the DAO flow and hands it to the page as HistoryEntity keyword
 * items on the main dispatcher. The page is held weakly, so emissions that arrive after it is gone
 * are ignored. Mode 0 may skip an emission and clears isLoading afterwards; every other mode
 * updates the page each time.
 */
package app.feed

import app.search.config2.SearchPrefs
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import com.mi.appfinder.ui.globalsearch.zeroPage.history.History
import com.mi.appfinder.ui.globalsearch.zeroPage.history.HistoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class HistoryObserver(
    private val pageRef: WeakReference<SearchZeroPage>, //0: loadHistory, 1: reloadHistory
    private val mode: Int
) : FlowCollector<List<History>> {
    override suspend fun emit(value: List<History>) {
        if (mode == 0) {
            handleList(value)
        } else {
            val page = pageRef.get() ?: return
            withContext(Dispatchers.Main) {
                page.updateHistoryItem(ArrayList<Any>(value.map {
                    HistoryEntity(it.keyword)
                }))
            }
        }
    }

    private suspend fun handleList(list: List<History>) {
        val isAddRecommendApps =
            SearchPrefs.getSwitch("home_recommend_apps_is_open_or_ont", true)
        val page = pageRef.get() ?: return

        // While the page is loading and recommended apps are switched on, this emission is
        // skipped; isLoading is cleared below so the next emission updates the page.
        if (!page.isLoading || !isAddRecommendApps) {
            withContext(Dispatchers.Main) {
                page.updateHistoryItem(ArrayList<Any>(list.map {
                    HistoryEntity(it.keyword)
                }))
            }
        }
        page.isLoading=false
    }
}
