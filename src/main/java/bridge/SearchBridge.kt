package bridge

import analytics.bridge.AppStoreRequest
import analytics.bridge.AutoSuggestRequest
import analytics.bridge.RequestCallback
import analytics.bridge.SearchRequest
import analytics.bridge.ZeroStateRequest
import io.branch.search.internal.multiprocess.CallMode
import io.branch.search.internal.multiprocess.ProviderRoute

/**
 * The search's requests as the app makes them, each run as a query of the search process's
 * provider, and the local content and icon cache it keeps.
 */
interface SearchBridge {
    fun appStoreRequest(query: String): AppStoreRequest
    fun autoSuggestRequest(query: String): AutoSuggestRequest
    fun searchRequest(query: String): SearchRequest
    fun zeroStateRequest(): ZeroStateRequest
    fun clearLocalDrawableCache()
    fun onLocalContentUpdate(cause: String, requestAffinity: Map<*, *>)
    fun onRequest(plannerStrategy: CallMode, contentProviderQuery: ProviderRoute<*>, branchNavigatorCallback: RequestCallback, params: Any?)
}
