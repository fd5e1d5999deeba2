/*
 * Reads the stored history on the IO dispatcher, maps it to HistoryEntity keywords, and on Main
 * adds them as a single type-3 item to the page. Nothing is added when history is empty or when
 * the adapter already holds a type-3 item.
 */
package app.feed

import app.history.HistoryDatabaseHolder
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.BranchMaskListItem
import com.mi.appfinder.ui.globalsearch.zeroPage.history.HistoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshHistory(adapter: ZeroPageListAdapter, page: SearchZeroPage) {
    var items = withContext(Dispatchers.IO) { HistoryDatabaseHolder.instance.historyDao().histories }
    val entities = items.map { HistoryEntity(it.keyword) }.toMutableList()
    if (entities.isEmpty()) return
    withContext(Dispatchers.Main) {
        val items = adapter.data
        // Skip when a history item (type 3) is already present
        if (items.any { it.itemType == 3 }) return@withContext
        // The item type 3 used here is the same type checked on the line above.
        page.addItemByType(
            BranchMaskListItem(3, entities)
        )
    }
}
