/*
 * Runs a predefined search-scope query and returns its rows as column-name maps. scopeName selects
 * a SearchScope constant. The bindings map, plus any per-repetition binder maps, forms the
 * resolver, and the query runs on the background dispatcher. One CancellationToken is cancelled
 * either by the surrounding workflow or by an optional timeout. The timeout job is cancelled once
 * a result arrives.
 */
package io.branch.search.internal.workflow.action

import api.result.AnalyticsRecord
import api.result.QueryDatabase
import app.legacy.ApiCallAnalyticsImpl as ApiCallAnalytics
import app.workflow.WorkflowController
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.interfaces.LocalCallTracker
import io.branch.search.internal.rawsqlite.BindingResolver
import io.branch.search.internal.rawsqlite.CompositeBinder
import io.branch.search.internal.rawsqlite.RawSQLiteManager
import io.branch.search.internal.rawsqlite.RawSQLiteManager.SearchScope
import io.branch.search.internal.util.BranchScopes
import io.branch.search.internal.workflow.CancellationToken
import io.branch.search.internal.workflow.action.AlteFenPresenter.Companion.toBinder
import kotlinx.coroutines.Job
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class RawSqlQueryDatabase(
    private val manager: RawSQLiteManager,
    private val branchAnalytics: AnalyticsManager,
) : QueryDatabase {

    override suspend fun doQuery(
        scopeName: String,
        bindings: Map<String, Any?>,
        binders: List<Any?>?,
        workflow: WorkflowController?,
        useCache: Boolean,
        delayMillis: Long?
    ) =
        coroutineScope {
            bindings.toString()
            // valueOf matches the exact constant name and throws IllegalArgumentException for any
            // other string.
            val scope = SearchScope.valueOf(scopeName)
            var resolver: BindingResolver = bindings.toBinder()
            if (binders != null) {
                // Each map of the payload binds one repetition; single bindings stay with the map.
                @Suppress("UNCHECKED_CAST")
                resolver = CompositeBinder.fromMaps(resolver, binders.map { it as Map<String, Any?> })
            }
            val token = CancellationToken()
            // Cancelling the surrounding workflow also cancels this query.
            if (workflow is CancellationToken) {
                // The workflow is only hooked up when it is itself a CancellationToken; any other
                // controller cannot cancel the query.
                workflow.addListener { token.cancel() }
            }
            var job: Job? = null
            // Optional timeout: cancels the query once the delay has elapsed.
            if (delayMillis != null) {
                // The timer runs in appScope rather than this coroutineScope, so the scope does
                // not wait for it. For example, with delayMillis 500, a query taking 200 ms
                // cancels the timer first, while one taking 800 ms has its token cancelled at 500
                // ms.
                job = BranchScopes.appScope.launch {
                    delay(delayMillis)
                    coroutineContext.ensureActive()
                    token.cancel()
                }
            }
            val dispatcher = BranchScopes.backgroundDispatcher
            val result = suspendCancellableCoroutine<List<*>> { cont ->
                dispatcher.asExecutor().execute {
                    try {
                        // useCache is passed straight to the store, which decides whether cached
                        // results are used.
                        cont.resume(
                            manager.getStore().query(scope, resolver, AlteFenPresenter.cursorMapper, token, useCache)
                        )
                    } catch (t: Exception) {
                        cont.resumeWithException(t)
                    }
                }
            }
            // Stops the pending timeout so that it cannot cancel the token after the query has
            // finished.
            job?.cancel()
            return@coroutineScope result
        }

    override fun recordAnalytics(analytics: AnalyticsRecord) {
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
