/*
 * Runs the workflow registered for SEARCH mode, parses its output into SearchResults and records
 * the run. Any failure inside runCatching becomes the Result handed to the recorder. This includes
 * a missing trigger, the workflow itself, awaiting its output or run info, and parsing. Run info
 * is awaited only when the raw output asks for it, so reporterInstance stays null otherwise. After
 * the status record, a virtual request and unified entities may also be recorded.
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

internal class SearchWorkflowJob(
    private val engine: DiscoveryWorkflows,
    private val params: Map<String, Any?>,
    private val request: RequestData,
) : suspend (CoroutineScope) -> SearchResults {
    override suspend fun invoke(scope: CoroutineScope): SearchResults {
        val startTimestamp = System.currentTimeMillis()
        val type = SearchMode.SEARCH
        // When no workflow is registered, fileKey is null. checkNotNull then fails inside
        // runCatching, and the recorder still receives null as the operation.
        val fileKey = engine.triggers[type]
        var reporterInstance: Any? = null
        val outcome = runCatching {
            val flowName = checkNotNull(fileKey) { "No associated workflow for: $type" }
            // With map plus map, the right side wins, so these three keys override any keys of the
            // same name in params.
            val contextData = params + mapOf(
                "requestId" to (request as TrackingSession).requestId,
                "sessionId" to request.sessionId,
                "analytics" to request,
            )
            val run = engine.runNamedWorkflow(flowName, contextData)
            val rawOut = run.output.await()
            // run info is only awaited when the output asks for it
            if (SearchUtils.isRecordRunInfo(rawOut)) {
                // If runInfo is not a Deferred, the cast throws. The whole outcome then fails even
                // though the output was already received.
                reporterInstance = (run.runInfo as Deferred<*>).await()
            }
            SearchResultsParser.INSTANCE.parse(rawOut)
        }
        val finishTimestamp = System.currentTimeMillis()
        val isCancelled = scope.isActive
        engine.recorder.recordRun(
            status = SearchStatusBuilder(
                request = request,
                operation = fileKey,
                result = outcome,
                cancelled = isCancelled,
                end = finishTimestamp,
                start = startTimestamp,
                info = reporterInstance,
            ),
        )
        val errDetail = outcome.exceptionOrNull()
        // Only an ExpressionException whose cause is not a CancellationException qualifies.
        val shortcutCandidate = errDetail is ExpressionException && errDetail.cause !is CancellationException
        // The scope is checked again. The extra records are written only once it is no longer
        // active, and only when the session is disabled or the run failed as above.
        if (!scope.isActive && (!(request as TrackingSession).enabled || shortcutCandidate)) {
            engine.recorder.recordVirtualRequest(status = ProviderCall(request))
            engine.recorder.recordUnifiedEntities(
                entities = QueryContextBuilder(
                    request = request,
                    params = params,
                ),
            )
        }
        val finalized = outcome.getOrNull()
        // A null value here covers both a failed outcome and a parser that returned null. In both
        // cases EMPTY_RESULTS is returned.
        return (finalized ?: SearchResultsParser.EMPTY_RESULTS) as SearchResults
    }
}
