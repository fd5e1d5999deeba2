package zeropage

import app.feed.loadHistory
import app.search.config2.SearchPrefs
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation

/**
 * The zero page's reaction to a changed search setting, run in its lifecycle scope: turning the
 * search history switch on starts loading the history rows.
 */
class PreferenceChangeHandler(
    private val page: SearchZeroPage,
    private val key: String?,
    private val scope: CoroutineScope,
    private val completion: Continuation<*>?
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    override fun invoke(coroutineScope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        if ("search_history_is_open_or_not_1" == key && SearchPrefs.getSwitch("search_history_is_open_or_not_1", false)) {
            val ref = WeakReference(page)
            page.historyJob = scope.launch(Dispatchers.Main) { loadHistory(ref) }
        }
        return Unit
    }
}
