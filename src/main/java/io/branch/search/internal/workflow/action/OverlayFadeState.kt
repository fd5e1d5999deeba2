package io.branch.search.internal.workflow.action

import io.branch.search.AnalyticsEvent
import api.result.AppQueryDatabase
import api.result.SearchResultProvider
import app.legacy.ApiCallAnalyticsImpl as ApiCallAnalytics
import app.legacy.SetupTeardownRowWrapper
import app.legacy.SetupTeardownWrapper
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.interfaces.LocalCallTracker
import io.branch.search.internal.rawsqlite.DatabaseHolder
import io.branch.search.internal.rawsqlite.RawSQLiteManager
import io.branch.search.internal.rawsqlite.cache.SetupTeardownData
import io.branch.search.internal.rawsqlite.accum.SetupTeardownRow
import io.branch.search.internal.rawsqlite.BindingResolver
import io.branch.search.internal.rawsqlite.accum.QueryPhase
import io.branch.search.internal.util.BranchScopes
import io.branch.search.internal.workflow.CancellationToken
import io.branch.search.internal.workflow.action.AlteFenPresenter.Companion.toBinder
import search.suggest.SuggestItem
import search.suggest.SuggestRequest
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs cached queries on the background dispatcher, attaching setup and teardown rows from the
 * owning request when one is given.
 */
internal class OverlayFadeState(
    private val rawSQLiteManager: RawSQLiteManager,
    private val branchAnalytics: AnalyticsManager,
) : AppQueryDatabase, SearchResultProvider {

    /**
     * The request must be a SetupTeardownWrapper, or this throws ClassCastException. Its rows are
     * resolved against the same resolver as the main query.
     */
    private fun SuggestRequest.cacheData(resolver: BindingResolver): SetupTeardownData? {
        this as SetupTeardownWrapper
        val setup = setup.map { it.toRow(resolver) }
        val teardown = teardown.map { it.toRow(resolver) }
        return SetupTeardownData(setup, teardown)
    }

    private fun SuggestItem.toRow(resolver: BindingResolver): SetupTeardownRow {
        this as SetupTeardownRowWrapper
        val phase = QueryPhase.fromString(phase)
        val nullBinding = bindingPayload != null
        // Rows with a payload get a resolver layered over the query's resolver. Without one,
        // jsonBinding is null.
        val jsonBinding = bindingPayload?.let { DatabaseHolder.create(resolver, it) }
        return SetupTeardownRow(
            phase = phase, order = order, query = query, binds = binds,
            nullBinding = nullBinding, jsonBinding = jsonBinding
        )
    }

    override suspend fun doQuery(
        query: String,
        table1: String,
        table2: String,
        binding: Map<String, Any?>,
        owner: SuggestRequest?,
        cancellationToken: Any?,
        useCache: Boolean
    ) =
        suspendCancellableCoroutine<List<*>> { cont ->
            val resolver = binding.toBinder()
            // The query must not run on the caller's thread. The continuation is resumed from the
            // executor.
            BranchScopes.backgroundDispatcher.asExecutor().execute {
                try {
                    cont.resume(
                        rawSQLiteManager.getStore().queryCached(
                            query = query,
                            table1Name = table1,
                            table2Name = table2,
                            resolver = resolver,
                            cursorMapper = AlteFenPresenter.cursorMapper,
                            cancellationToken = cancellationToken as? CancellationToken ?: CancellationToken(),
                            cacheData = owner?.cacheData(resolver),
                            useInBestMatches = useCache
                        )
                    )
                } catch (t: Exception) {
                    cont.resumeWithException(t)
                }
            }
        }

    override fun recordAnalytics(analytics: AnalyticsEvent) {
        analytics as ApiCallAnalytics
        LocalCallTracker.trackLocalCall(
            analytics.startTime,
            analytics.endTime,
            analytics.success,
            "SQL",
            analytics.requestId,
            analytics.api,
            branchAnalytics,
            analytics.exception
        )
    }
}
