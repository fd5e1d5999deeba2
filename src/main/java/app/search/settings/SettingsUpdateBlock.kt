package app.search.settings

import app.search.config2.SearchPrefs
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * A settings change run off the main thread. Kind 2 revokes the privacy agreement: the search
 * stops its work and shows the guide page again on the next start.
 */
class SettingsUpdateBlock(
    private val kind: Int,
    private val completion: Continuation<*>?
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        if (kind == 2) {
            SearchPrefs.getPrefs().putBoolean("revoke_global_search", true)
            SearchPrefs.getPrefs().putBoolean("need_show_guide_page", true)
        }
        return Unit
    }
}
