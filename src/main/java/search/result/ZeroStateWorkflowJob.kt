/*
 * Runs the workflow registered for ZERO_STATE mode, with the request ids and the request added to
 * params. It parses the output with ZeroStateResultsParser and records the run tagged with
 * ZERO_STATE. As in the search job, every failure is captured in a Result, and the run is recorded
 * before anything is returned. When the workflow failed or returned null, the empty zero-state
 * results come back.
 */
package search.result

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Deferred
import app.overlay.SearchUtils
import search.suggest.RequestData
import search.suggest.SearchMode
import app.expression.ExpressionException

internal class ZeroStateWorkflowJob(
    private val engine: DiscoveryWorkflows,
    private val params: Map<String, Any?>,
    private val request: RequestData,
) : suspend (CoroutineScope) -> ZeroStateResults {
    override suspend fun invoke(scope: CoroutineScope): ZeroStateResults {
        val threshold = System.currentTimeMillis()
        val entryType = SearchMode.ZERO_STATE
        val pipeName = engine.triggers[entryType]
        var reporter: Any? = null
        val outcome = runCatching {
            // A missing trigger fails here and is caught by runCatching. An unconfigured mode
            // therefore yields EMPTY_RESULTS after one recorded run.
            val requiredPipe = checkNotNull(pipeName) {"No associated workflow for: $entryType"}
            val enrichedParams = params + mapOf(
                "requestId" to (request as TrackingSession).requestId,
                "sessionId" to request.sessionId,
                "analytics" to request,
            )
            val pipeRun = engine.runNamedWorkflow(requiredPipe, enrichedParams)
            val raw = pipeRun.output.await()
            // run info is only awaited when the output asks for it
            if (SearchUtils.isRecordRunInfo(raw)) {
                // The cast to Deferred and the await both run inside runCatching. A failure here
                // discards the already parsed-ready output.
                reporter = (pipeRun.runInfo as Deferred<*>).await()
            }
            ZeroStateResultsParser.INSTANCE.parse(raw)
        }
        val endTime = System.currentTimeMillis()
        val stopped = scope.isActive
        // The recorded span runs from threshold to endTime, so it includes the workflow, any
        // run-info await and parsing.
        engine.recorder.recordRun(status = SearchStatusBuilder(request=request,operation=pipeName,result=outcome, cancelled = stopped,end = endTime,start = threshold,info=reporter,entryMode=SearchMode.ZERO_STATE))
        val errorReason = outcome.exceptionOrNull()
        // Only an ExpressionException whose cause is not a CancellationException qualifies.
        val condition = errorReason is ExpressionException && errorReason.cause !is CancellationException
        // This runs only when the scope is no longer active and either the session is disabled or
        // the failure qualified.
        if (!scope.isActive && (!(request as TrackingSession).enabled || condition)) {
            // Both extra records carry ZERO_STATE mode, so they can be told apart from the search
            // job's records.
            engine.recorder.recordVirtualRequest(status = ProviderCall(request,entryMode = SearchMode.ZERO_STATE))
            engine.recorder.recordUnifiedEntities(entities = QueryContextBuilder(request, params, mode = SearchMode.ZERO_STATE))
        }
        val translated = outcome.getOrNull()
        return (translated ?: ZeroStateResultsParser.EMPTY_RESULTS) as ZeroStateResults
    }
}
