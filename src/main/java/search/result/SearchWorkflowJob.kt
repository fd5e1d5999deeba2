package search.result

import Fc.F_2
import Fc.I_2
import Fc.L0_2
import Fc.r_2
import app.overlay.SearchUtils
import search.suggest.RequestData
import search.suggest.SearchMode
import app.expression.ExpressionException

class SearchWorkflowJob(
    private val engine: DiscoveryWorkflows,
    private val params: Map<String, Any>,
    private val request: RequestData,
) {
    suspend operator fun invoke(scope: F_2): Any {
        val startTimestamp = System.currentTimeMillis()
        val type = SearchMode.SEARCH
        val fileKey = engine.triggers[type]
        var reporterInstance: Any? = null
        // A missing workflow, a failed run or a parse error all end up in outcome rather than
        // propagating, so the run below is still recorded.
        val outcome = runCatching {
            val flowName = checkNotNull(fileKey) { "No associated workflow for: $type" }
            val contextData = params + mapOf(
                "requestId" to (request as TrackingSession).sessionId,
                "sessionId" to (request as TrackingSession).requestId,
                "analytics" to request,
            )
            val run = engine.runNamedWorkflow(flowName, contextData)
            val rawOut = run.output.D()
            // run info is only awaited when the output asks for it
            if (SearchUtils.isRecordRunInfo(rawOut)) {
                reporterInstance = (run.runInfo as r_2).u()
            }
            SearchResultsParser.INSTANCE.parse(rawOut)
        }
        // The end time and cancellation state are read after the run finishes, so the record
        // covers failed attempts too.
        val finishTimestamp = System.currentTimeMillis()
        val isCancelled = I_2.t(scope)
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
        // Only an ExpressionException whose cause is not an L0_2 qualifies.
        val shortcutCandidate = errDetail is ExpressionException && errDetail.cause !is L0_2
        // Cancellation is checked again. The extra records are written only for a live scope whose
        // session is disabled or whose run failed as above.
        if (!I_2.t(scope) && (!(request as TrackingSession).enabled || shortcutCandidate)) {
            engine.recorder.recordVirtualRequest(status = ProviderCall(request))
            engine.recorder.recordUnifiedEntities(
                entities = QueryContextBuilder(
                    request = request,
                    params = params,
                ),
            )
        }
        val finalized = outcome.getOrNull()
        // Whenever outcome holds no value, including a failure, the caller gets EMPTY_RESULTS
        // instead of an exception.
        return finalized ?: SearchResultsParser.EMPTY_RESULTS
    }
}
