/*
 * Runs one workflow request, awaits its result sink and wraps the value in a map with status ok
 * and the value under data.
 */
package app.flow.internal

import app.expression.Workflow
import app.expression.WorkflowRequest
import app.expression.WorkflowResult

class LoopResponseContinuation(
    private val workflow: Workflow,
    private val request: WorkflowRequest,
) {
    suspend operator fun invoke(): Map<String, Any?> {
        val answer = workflow.run(request) as WorkflowResult
        return mapOf("status" to "ok", "data" to answer.sink.await())
    }
}
