/*
 * Collects the history_info flow from the history DAO with a mode-0 HistoryObserver, suspending
 * until collection ends.
 */
package app.feed

import app.history.HistoryDatabaseHolder
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import java.lang.ref.WeakReference

suspend fun loadHistory(pageRef: WeakReference<SearchZeroPage>) {
    HistoryDatabaseHolder.instance.historyDao()
        .flow("history_info")
        .collect(HistoryObserver(pageRef, 0))
}
