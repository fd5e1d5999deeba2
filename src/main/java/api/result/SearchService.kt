/*
 * Declares three suspending searches, each returning its results as string-keyed maps, plus an
 * analytics hook that does not suspend.
 */
package api.result

/** The search that the workflow's search, search-more and zero-state actions run. */
interface SearchService {
    suspend fun doSearch(
        rawQuery: String,
        searchTerm: String,
        searchType: String,
        ssmlTypes: List<String>,
        forEarlyResult: Boolean,
        limit: Int,
        userId: Long,
        minMatchScore: Int
    ): List<Map<String, Any?>>

    /**
     * Unlike doSearch, it takes no limit or minimum match score.
     */
    suspend fun doSearchMore(
        inputSearchTerm: String,
        ssmlTypes: List<String>,
        forEarlyResult: Boolean,
        userId: Long
    ): List<Map<String, Any?>>

    /**
     * Separate counts for apps, links and tricks come alongside the overall limit.
     */
    suspend fun doZeroState(
        partnerPackageName: String?,
        ssmlTypes: List<String>,
        limit: Int,
        userId: Long,
        appsCount: Int,
        linksCount: Int,
        tricksCount: Int,
        forLinks: Boolean,
        clickTopics: List<String>
    ): List<Map<String, Any?>>

    /**
     * It does not suspend, so it can be called outside a coroutine.
     */
    fun recordAnalytics(analytics: AnalyticsRecord)
}
