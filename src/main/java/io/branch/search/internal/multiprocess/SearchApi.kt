package io.branch.search.internal.multiprocess

import analytics.bridge.AppStoreRequest
import analytics.bridge.AutoSuggestRequest
import bridge.SearchBridge
import analytics.bridge.SearchRequest
import analytics.bridge.ZeroStateRequest
import io.branch.search.AnalyticsEvent

/**
 * Search requests, local content updates and tracking controls of the search implementation,
 * together with the link events of [LinkEventListener].
 */
interface SearchApi : SearchBridge, LinkEventListener {

    /**
     * Restated from SearchBridge; SearchApiImpl answers each of these by forwarding to
     * ContentProviderRequests.
     */
    override fun appStoreRequest(query: String): AppStoreRequest
    override fun autoSuggestRequest(query: String): AutoSuggestRequest
    override fun clearLocalDrawableCache()
    override fun onLocalContentUpdate(cause: String, requestAffinity: Map<*, *>)
    override fun searchRequest(query: String): SearchRequest
    override fun zeroStateRequest(): ZeroStateRequest

    /**
     * Tracking consent switches; SearchApiImpl forwards both straight to ContentProviderRequests.
     */
    @Throws fun optOutOfTracking()
    @Throws fun optIntoTracking()

    // Analytics
    @Throws fun track(event: AnalyticsEvent)
}
