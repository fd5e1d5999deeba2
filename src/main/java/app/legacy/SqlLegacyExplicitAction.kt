/*
 * Workflow step that reads its query inputs from the context by name, runs them through the query
 * action, and returns the query result or null on failure. Timing is taken around the query, and
 * an ApiCallAnalyticsImpl record is stored unless skipAnalytics is true. buildBinds turns the
 * setupTeardownData list into ordered setup and teardown rows.
 */
package app.legacy

import app.expression.WorkflowContext
import app.expression.WorkflowStep
import app.image.ImageUtils
import io.branch.search.internal.workflow.action.QueryAction

/**
 * Workflow step that runs a query through [QueryAction] with arguments read from the context
 * and records the call's analytics unless the context asks to skip them.
 */
class SqlLegacyExplicitAction(private val action: QueryAction) : WorkflowStep, app.expression.BuiltinComponent {
    override val name = "SqlLegacyExplicitAction"
    override suspend fun execute(context: WorkflowContext): Any? {
        // Missing or non-string targetDatabase or statement aborts before anything runs; the other
        // inputs fall back to defaults.
        val targetDatabase = context.callFunction("targetDatabase")
            as? String
            ?: throw IllegalArgumentException("Required argument 'targetDatabase' returned null")
        val statement = context.callFunction("statement")
            as? String
            ?: throw IllegalArgumentException("Required argument 'statement' returned null")
        val args = context.callFunction("params") as? String ?: ""
        @Suppress("UNCHECKED_CAST")
        val params = context.callFunction("bindMap") as? Map<String, Any?> ?: emptyMap()
        val setupTeardown = buildBinds(context)
        val failureResult = context.callFunction("signal")
        // The context's readOnly value is what doQuery receives as its skipAnalytics argument,
        // separate from the skipAnalytics flag read later.
        val skipAnalytics = context.callFunction("readOnly") as? Boolean ?: false
        // Start time is taken after all arguments are gathered, so the recorded duration covers
        // only the query.
        val startTime = System.currentTimeMillis()
        val result = runCatching {
            action.doQuery(targetDatabase, statement, args, params, setupTeardown, failureResult, skipAnalytics)
        }
        val (success, exception) = ImageUtils.toFailureResult(result)
        val skipRecordingAnalytics = context.callFunction("skipAnalytics") as? Boolean ?: false

        // Skipping analytics returns the same value as the normal path, just without building or
        // recording a record.
        if (skipRecordingAnalytics) {
            return if (result.isFailure) null else result.getOrNull()
        }

        val endTime = System.currentTimeMillis()
        // Absent or non-string identifiers are recorded as "unspecified" rather than failing the
        // step.
        val uri = context.callFunction("requestId") as? String ?: "unspecified"
        val apiName = context.callFunction("api") as? String ?: "unspecified"
        action.recordAnalytics(ApiCallAnalyticsImpl(startTime, endTime, success, uri, apiName, exception))
        // A failed query is reported as null to the workflow; its exception text only reaches the
        // analytics record.
        return if (result.isFailure) {
            null
        } else {
            result.getOrNull()
        }
    }

    /**
     * Returns null when setupTeardownData is absent or empty; each entry must be a map holding
     * query, phase and order, or the casts throw.
     */
    private suspend fun buildBinds(context: WorkflowContext): SetupTeardownDataWrapperImpl? {
        val binds = context.callFunction("setupTeardownData") as? List<Any?>
            ?: return null
        val setupTeardownWrapper = binds.map {
            val bind = it as Map<String, Any?>
            val query = bind.getValue("query") as String
            val phase = bind.getValue("phase") as String
            // Order arrives as a Long and is narrowed with toInt below, so values outside Int
            // range wrap.
            val order = bind.getValue("order") as Long
            val group = bind["repeatedBinds"] as? String
            val binds = if (group != null) {
                // Only entries naming a group need repeatedBinds; a missing repeatedBinds argument
                // throws, while a group key not in the map gives a null payload.
                val groupedBinds = context.callFunction("repeatedBinds")
                    as? Map<*, *>
                    ?: throw IllegalArgumentException("Required argument 'repeatedBinds' returned null")
                groupedBinds[group] as List<*>?
            } else {
                null
            }
            val args = bind["binds"] as? String ?: ""
            SetupTeardownRowWrapper(phase = phase, order = order.toInt(), query = query, binds = args, bindingPayload = binds)
        }

        if (setupTeardownWrapper.isEmpty()) {
            return null
        }
        // Rows are split by isSetup and each side is sorted ascending by order, so orders 3 and 1
        // run as 1 then 3.
        val setup = setupTeardownWrapper.filter { it.isSetup }.sortedBy { it.order }
        val teardown = setupTeardownWrapper.filter { !it.isSetup }.sortedBy { it.order }
        return SetupTeardownDataWrapperImpl(setup, teardown)
    }
}
