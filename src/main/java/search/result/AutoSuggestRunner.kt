package search.result

import Fc.L0_2
import Fc.r_2
import app.expression.ExpressionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import search.suggest.SearchMode
import workflow.isRecordRunInfo

class AutoSuggestRunner(
    private val services: DiscoveryWorkflows,
    @Suppress("PropertyName") private val AUTOSUGGEST_PARAMS: LinkedHashMap<String, Any?>,
    private val request: SearchContext
) {
    suspend fun invoke(coroutineScope: CoroutineScope): Any {
        val startTime = System.currentTimeMillis()
        // This may be null. That case throws inside runCatching below, so the attempt is still
        // recorded.
        val workflowName = services.triggers[SearchMode.AUTO_SUGGEST]
        var runInfo: Any? = null
        // Every failure is captured, so the run is always recorded and an empty result is returned
        // instead of an exception.
        val result = runCatching {
            if (workflowName == null) {
                throw IllegalStateException("No associated workflow for: ${SearchMode.AUTO_SUGGEST}")
            }

            // Per-request keys are added last, so they replace same-named entries from the
            // configured parameters.
            val params = AUTOSUGGEST_PARAMS + mapOf(
                "requestId" to request.requestId,
                "sessionId" to request.sessionId,
                "analytics" to request
            )

            val flowRunner = services.runNamedWorkflow(workflowName, params)

            val runResult = flowRunner.sink.await()
            if (runResult.isRecordRunInfo) {
                // Run info is kept only when the result asks for it. Otherwise null is recorded.
                runInfo = (flowRunner.emitter as r_2).u()
            }
            AutosuggestResultsParser.INSTANCE.parse(runResult)
        }

        val endTime = System.currentTimeMillis()
        // Sampled after the run, so the record shows whether the caller's scope is still active.
        val hasDownstreamObservers = coroutineScope.isActive
        services.searchRequestRecorder.recordRun {
            record(
                taskId = workflowName,
                request = request,
                result = result,
                hasDownstreamObservers = hasDownstreamObservers,
                endTimeMillis = endTime,
                startTimeMillis = startTime,
                runInfoRecord = runInfo
            )
        }

        val error = result.exceptionOrNull()
        val isNestedSearch = error is ExpressionException && error.cause !is L0_2
        // Extra records are made only when the scope is no longer active and the request is
        // disabled or failed with an ExpressionException whose cause is not L0_2.
        val recordRun = !coroutineScope.isActive && (!request.enabled || isNestedSearch)
        if (recordRun) {
            services.searchRequestRecorder.recordVirtualRequest { request }
            services.searchRequestRecorder.recordUnifiedEntities { request to AUTOSUGGEST_PARAMS }
        }

        // A failure and a null parse both yield EMPTY_RESULTS.
        return result.getOrNull() ?: AutosuggestResultsParser.EMPTY_RESULTS
    }
}
