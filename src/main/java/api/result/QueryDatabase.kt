package api.result

import app.workflow.WorkflowController

/**
 * Runs a workflow's query on the raw SQL databases: the query of the search scope [doQuery] is
 * given, with its bindings (and, for repeated bindings, one binding map per repetition); the
 * workflow's controller cancels it, and so does [doQuery]'s delay when one is given.
 */
interface QueryDatabase {
    suspend fun doQuery(
        scopeName: String,
        bindings: Map<String, Any?>,
        binders: List<Any?>?,
        workflow: WorkflowController?,
        useCache: Boolean,
        delayMillis: Long?
    ): List<*>

    fun recordAnalytics(analytics: AnalyticsRecord)
}
