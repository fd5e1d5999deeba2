/*
 * Runs the workflow registered for auto-suggest mode as a suspendable function of a coroutine
 * scope. It parses the workflow's output into suggestion results and reports the run to the
 * recorder. Control goes from the trigger lookup, through the workflow's sink and optional
 * emitter, into the parser, and then to recording. Failures in that chain are captured by
 * runCatching rather than thrown, so the caller gets either parsed results or the parser's empty
 * results.
 */
package search.result

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Deferred
import app.expression.ExpressionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import search.suggest.SearchMode
import workflow.isRecordRunInfo
import search.result.TrackingSession

internal class AutoSuggestRunner(
    private val services: DiscoveryWorkflows,
    @Suppress("PropertyName") private val AUTOSUGGEST_PARAMS: Map<String, Any?>,
    private val request: TrackingSession
) : suspend (CoroutineScope) -> AutosuggestResults {
    override suspend fun invoke(coroutineScope: CoroutineScope): AutosuggestResults {
        val startTime = System.currentTimeMillis()
        val workflowName = services.triggers[SearchMode.AUTO_SUGGEST]
        // Set only when the run result asks for run info; otherwise it stays null, and it is
        // passed to the recorder either way.
        var runInfo: Any? = null
        val result = runCatching {
            if (workflowName == null) {
                // A missing trigger becomes a failed result instead of escaping, so the run is
                // still recorded, with a null operation name.
                throw IllegalStateException("No associated workflow for: ${SearchMode.AUTO_SUGGEST}")
            }

            // On a key clash the right-hand map wins, so these three entries override any
            // same-named entries in AUTOSUGGEST_PARAMS.
            val params = AUTOSUGGEST_PARAMS + mapOf(
                "requestId" to request.requestId,
                "sessionId" to request.sessionId,
                "analytics" to request
            )

            val flowRunner = services.runNamedWorkflow(workflowName, params)

            // The sink is awaited first; the emitter is awaited only after it, and only when run
            // info is requested.
            val runResult = flowRunner.sink.await()
            if (runResult.isRecordRunInfo) {
                runInfo = (flowRunner.emitter as Deferred<*>).await()
            }
            AutosuggestResultsParser.INSTANCE.parse(runResult)
        }

        // The end time is taken after parsing, so the recorded span covers lookup, run, awaits and
        // parse.
        val endTime = System.currentTimeMillis()
        val hasDownstreamObservers = coroutineScope.isActive
        services.recorder.recordRun(
            SearchStatusBuilder(
                request = request,
                operation = workflowName,
                result = result,
                cancelled = hasDownstreamObservers,
                end = endTime,
                start = startTime,
                info = runInfo,
                entryMode = SearchMode.AUTO_SUGGEST
            )
        )

        val error = result.exceptionOrNull()
        val isNestedSearch = error is ExpressionException && error.cause !is CancellationException
        // Extra records are made only when the scope is no longer active and the request is
        // disabled or failed with an ExpressionException whose cause is not CancellationException.
        val recordRun = !coroutineScope.isActive && (!request.enabled || isNestedSearch)
        if (recordRun) {
            services.recorder.recordVirtualRequest(ProviderCall(request, SearchMode.AUTO_SUGGEST))
            services.recorder.recordUnifiedEntities(QueryContextBuilder(request, AUTOSUGGEST_PARAMS, SearchMode.AUTO_SUGGEST))
        }

        // On failure getOrNull gives null, so the empty results are returned rather than the
        // exception being rethrown.
        return (result.getOrNull() ?: AutosuggestResultsParser.EMPTY_RESULTS) as AutosuggestResults
    }
}
