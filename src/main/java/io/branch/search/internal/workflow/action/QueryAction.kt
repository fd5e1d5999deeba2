package io.branch.search.internal.workflow.action

import api.result.AnalyticsRecord
import search.suggest.SuggestRequest

/**
 * Runs a workflow's explicit SQL: [statement] on [targetDatabase], its [params] bound from
 * [bindings], with the setup and teardown rows of [setupTeardown] around it; [signal] (a
 * CancellationToken) cancels it.
 */
interface QueryAction {
    suspend fun doQuery(
        targetDatabase: String,
        statement: String,
        params: String,
        bindings: Map<String, Any?>,
        setupTeardown: SuggestRequest?,
        signal: Any?,
        readOnly: Boolean
    ): List<*>

    fun recordAnalytics(analytics: AnalyticsRecord)
}
