/*
 * Runs one raw SQL statement against a named database on the background dispatcher and suspends
 * until the rows come back as column-name maps. The bindings map becomes a resolver. When a
 * setup/teardown request is given, its setup and teardown items are turned into SetupTeardownRow
 * values bound through that same resolver and passed with the query. Cancellation uses the
 * caller's signal when it is a CancellationToken. recordAnalytics reports each call as an "SQL"
 * local call.
 */
package io.branch.search.internal.workflow.action

import api.result.AnalyticsRecord
import app.legacy.ApiCallAnalyticsImpl as ApiCallAnalytics
import app.legacy.SetupTeardownRowWrapper
import app.legacy.SetupTeardownDataWrapperImpl
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.interfaces.LocalCallTracker
import io.branch.search.internal.rawsqlite.CompositeBinder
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

internal class OverlayFadeState(
    private val rawSQLiteManager: RawSQLiteManager,
    private val branchAnalytics: AnalyticsManager,
) : QueryAction {

    /**
     * The request must be a SetupTeardownDataWrapperImpl, or this throws ClassCastException. Its rows are
     * resolved against the same resolver as the main query.
     */
    private fun SuggestRequest.cacheData(resolver: BindingResolver): SetupTeardownData? {
        this as SetupTeardownDataWrapperImpl
        // Entries are converted one by one with map, so setup and teardown keep their given order.
        val setup = setup.map { it.toRow(resolver) }
        val teardown = teardown.map { it.toRow(resolver) }
        return SetupTeardownData(setup, teardown)
    }

    private fun SuggestItem?.toRow(resolver: BindingResolver): SetupTeardownRow {
        // Each item must be a SetupTeardownRowWrapper; null or any other type makes the cast
        // throw.
        this as SetupTeardownRowWrapper
        val phase = QueryPhase.fromType(phase)
        // True whenever a payload exists, even an empty one.
        val repeatBinds = bindingPayload != null
        // Rows with a payload get a resolver layered over the query's resolver (one binding map
        // per repetition). Without one, the row binds through the query's resolver.
        @Suppress("UNCHECKED_CAST")
        val explicitBinding = bindingPayload?.let { payload ->
            CompositeBinder.fromMaps(resolver, payload.map { it as Map<String, Any?> })
        }
        return SetupTeardownRow(
            phase = phase, order = order, query = query, binds = binds,
            repeatBinds = repeatBinds, explicitBinding = explicitBinding
        )
    }

    override suspend fun doQuery(
        targetDatabase: String,
        statement: String,
        params: String,
        bindings: Map<String, Any?>,
        setupTeardown: SuggestRequest?,
        signal: Any?,
        readOnly: Boolean
    ) =
        suspendCancellableCoroutine<List<*>> { cont ->
            val resolver = bindings.toBinder()
            // Any other signal, including null, gets a fresh token that nothing outside this call
            // holds.
            val token = signal as? CancellationToken ?: CancellationToken()
            // The query runs on a background thread, and the continuation is resumed from that
            // thread.
            BranchScopes.backgroundDispatcher.asExecutor().execute {
                try {
                    val store = rawSQLiteManager.getStore()
                    // With setupTeardown present, the overload taking the cache data and readOnly
                    // is used; without it, the shorter overload runs, and readOnly is not passed.
                    val rows = setupTeardown?.cacheData(resolver)?.let { cacheData ->
                        store.query(targetDatabase, statement, params, resolver, AlteFenPresenter.cursorMapper, token, cacheData, readOnly)
                    } ?: store.query(targetDatabase, statement, params, resolver, AlteFenPresenter.cursorMapper, token)
                    cont.resume(rows)
                } catch (t: Exception) {
                    // A failure of the store or the query is rethrown to the caller of doQuery at
                    // its suspension point.
                    cont.resumeWithException(t)
                }
            }
        }

    override fun recordAnalytics(analytics: AnalyticsRecord) {
        // The record must be an ApiCallAnalyticsImpl, or the cast throws.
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
