/*
 * Runs the same history_info collection as loadHistory, but with a mode-1 observer, so each
 * emission updates the page.
 */
package app.feed

import app.history.HistoryDatabaseHolder
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import java.lang.ref.WeakReference

suspend fun reloadHistory(pageRef: WeakReference<SearchZeroPage>) {
    HistoryDatabaseHolder.instance.historyDao()
        .flow("history_info")
        .collect(HistoryObserver(pageRef, 1))
}
