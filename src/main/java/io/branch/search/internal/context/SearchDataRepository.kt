/*
 * Serves search data by sending app-store requests to a network client, reading local results from
 * two SQLite managers, and querying stored shortcuts through an SSML session. The workflow methods
 * get that session from the SSML action for the context's app context. They then map the shortcuts
 * into result groups with a BranchEntityMapper, whose factory and label depend on the method.
 */
package io.branch.search.internal.context

import io.branch.search.internal.BranchAppStoreRequest
import io.branch.search.internal.SearchEntityLink
import io.branch.search.internal.util.Outcome
import io.branch.search.internal.ui.SearchResultsGroup
import io.branch.search.internal.SuggestionLimits
import io.branch.search.internal.SearchParams
import io.branch.search.internal.analytics.VirtualRequest
import io.branch.search.internal.interfaces.SearchRequestClient
import io.branch.search.internal.rawsqlite.RawSQLiteManager
import io.branch.search.internal.sesame.BranchEntityMapper
import io.branch.search.internal.sqlite.BranchSQLiteManager
import io.branch.search.internal.util.BranchScopes
import io.branch.search.internal.workflow.CancellationToken
import io.branch.search.internal.workflow.action.SsmlWorkflowAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.search3.Shortcut
import app.search3.ShortcutTypes
import shortcuts.queryStored
import app.search5.ContactActionsRepository
import app.search3.SearchRequests

internal class SearchDataRepository(
    private val network: SearchRequestClient,
    private val rawSqlManager: RawSQLiteManager,
    private val sqLiteManager: BranchSQLiteManager,
    private val ssml: SsmlWorkflowAction
) : AppStoreRequester {

    /**
     * Passes both arguments unchanged to the network client and returns its Outcome as is.
     */
    override suspend fun requestAppStore(
        request: BranchAppStoreRequest,
        virtualRequest: VirtualRequest
    ): Outcome = network.searchAppStore(request, virtualRequest)

    /**
     * The raw SQLite query result is cast to List<SearchEntityLink>, and the suppression only
     * silences the compiler warning for that generic cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun buildResults(
        virtualRequest: VirtualRequest,
        request: BranchAppStoreRequest,
        jsonObject: JSONObject,
        cancellationSignal: CancellationToken
    ): List<SearchEntityLink> = rawSqlManager.queryAppStore(
        virtualRequest,
        request,
        jsonObject,
        cancellationSignal
    ) as List<SearchEntityLink>

    override suspend fun runTimedWorkflow(
        context: SearchContext,
        limits: SuggestionLimits,
        virtualRequest: VirtualRequest,
        cancellationSignal: CancellationToken,
        appsLimit: Long,
        linksLimit: Long
    ): List<SearchResultsGroup> {
        val factory = BranchEntityMapper.SuggestedEntityFactory.instance
        val mapper = BranchEntityMapper(context, factory)

        // Without an SSML session for the app context, no query runs and the method returns an
        // empty list.
        val session = ssml.sessionFor(context.contextDelegate.context) ?: return emptyList()

        // The app and link queries run as two concurrent async jobs in appScope, so their lifetime
        // follows that scope rather than the caller. awaitAll keeps list order, so app groups come
        // before link groups after flatten, and a failure in either job makes awaitAll throw.
        return listOf(
            BranchScopes.appScope.async {
                // The Long limits are narrowed with toInt, which keeps only the low 32 bits, so a
                // limit must fit in Int range to keep the same count.
                mapper.mapResults(
                    session.queryStored(
                        types = arrayOf(ShortcutTypes.appComponent),
                        limit = appsLimit.toInt()
                    ),
                    "suggested_apps", virtualRequest
                )
            },
            BranchScopes.appScope.async {
                mapper.mapResults(
                    session.queryStored(
                        types = ShortcutTypes.linkTypes + ShortcutTypes.contactTypes,
                        limit = linksLimit.toInt()
                    ),
                    "suggested_links", virtualRequest
                )
            }
        ).awaitAll().flatten()
    }

    override fun collectResults(
        request: SearchParams,
        virtualRequest: VirtualRequest,
        cancellationSignal: CancellationToken
    ): List<*> = sqLiteManager.queryApps(request, virtualRequest, cancellationSignal)

    override suspend fun runWorkflow(
        context: SearchContext,
        request: SearchParams,
        virtualRequest: VirtualRequest,
        cancellationSignal: CancellationToken
    ): List<SearchResultsGroup> {
        // When SSML is disabled, the method returns an empty list before any mapper or session is
        // created.
        if (!ssml.isEnabled()) return emptyList()

        val factory = BranchEntityMapper.AppEntityFactory.instance
        val mapper = BranchEntityMapper(context, factory)

        val session = ssml.sessionFor(context.contextDelegate.context)!!

        // Search arguments are taken before switching to the background dispatcher
        val query = request.userQuery
        val types = arrayOf(ShortcutTypes.appComponent)
        // The result cap comes from remote configuration through maxResultsWhenNoMatch.
        val maxResults = context.configuration.remote.maxResultsWhenNoMatch()
        val index = session
        // The shortcut search runs on the IO dispatcher, and this function resumes with its
        // results once it finishes.
        val results = withContext(Dispatchers.IO) {
            SearchRequests.shortcuts(query, maxResults, types, -1, index, null, null, 1000L, true)
        }

        // Results are mapped with the app entity factory under the app_search label, unlike the
        // suggested_apps and suggested_links groups built by runTimedWorkflow.
        return mapper.mapResults(
            results,
            "app_search",
            virtualRequest
        )
    }
}
