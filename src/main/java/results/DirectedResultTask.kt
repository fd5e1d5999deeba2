package results

import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.ui.globalsearch.searchPage.DirectedBranchSearchResultPage

/**
 * Puts results on a directed result page, on the UI thread: kind 0 local files (replacing the
 * file placeholder card), kind 1 app results from the AI search.
 */
class DirectedResultTask(private val page: DirectedBranchSearchResultPage?, private val results: List<*>?, private val kind: Int) : Runnable {
    override fun run() {
        val adapter = page?.adapter ?: return
        if (results == null) {
            return
        }
        when (kind) {
            0 -> {
                adapter.removeCardByType(8)
                adapter.addFileGroup(results)
            }
            else -> {
                for (result in results) {
                    if (result is FinderContainer) {
                        adapter.addAppCard(result)
                    }
                }
            }
        }
    }
}
