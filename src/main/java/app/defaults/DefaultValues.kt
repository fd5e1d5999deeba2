package app.defaults

import app.expression.AbstractStatement
import app.expression.Completed
import app.expression.DagNode
import app.expression.Error
import app.expression.ExpressionContext
import app.expression.NestedScope
import app.expression.SimpleScope
import app.expression.Skipped
import app.expression.VariableResolver
import app.expression.WorkflowContext
import app.expression.WorkflowProps
import app.reader.ContentReader
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * The workflow engine's default job order: the jobs that need nothing first, then every job whose
 * needs have all completed or been skipped, each round run side by side.
 */
object DefaultValues : ContentReader {
    @Suppress("UNCHECKED_CAST")
    override suspend fun asInvocation(
        spec: WorkflowProps,
        context: WorkflowContext,
        runJob: suspend (VariableResolver, DagNode) -> AbstractStatement
    ): Any? {
        val outputs = LinkedHashMap<String, Any?>()
        val skipped = LinkedHashMap<String, Boolean>()
        val completed = LinkedHashSet<String>()
        val runInfo = LinkedHashMap<String, Map<String, Any?>>()
        val workflowInputs = context.evaluateInputs()
        // Preludes are reachable both under "prelude" and as top-level names.
        val state = {
            NestedScope(
                SimpleScope(
                    mapOf(
                        "prelude" to spec.preludes,
                        "workflowInputs" to workflowInputs,
                        "jobs" to HashMap(outputs),
                        "skipped" to HashMap(skipped),
                        "completed" to HashSet(completed),
                        "runInfo" to HashMap(runInfo)
                    )
                ),
                SimpleScope(spec.preludes as Map<String, Any?>)
            )
        }
        val started = HashSet<String>()
        var ready = spec.dags.values.filter { it.parents.isNullOrEmpty() }
        while (ready.isNotEmpty()) {
            ready.forEach { started.add(it.id) }
            val round = state()
            val events = coroutineScope { ready.map { node -> async { runJob(round, node) } }.awaitAll() }
            for (event in events) {
                when (event) {
                    is Completed -> {
                        completed.add(event.id)
                        event.results?.let { outputs[event.id] = it }
                        runInfo[event.id] = mapOf("status" to event.runInfo.status.label, "outputType" to event.runInfo.outputType, "inspection" to event.runInfo.inspection)
                    }
                    is Skipped -> {
                        skipped[event.id] = true
                        runInfo[event.id] = mapOf("status" to event.runInfo.status.label)
                    }
                    // A failed job stops the workflow.
                    is Error -> throw event.cause
                }
            }
            // A need that names no job counts as met.
            ready = spec.dags.values.filter { node ->
                node.id !in started && node.parents?.all { spec.getDag(it) == null || it in completed || it in skipped } == true
            }
        }
        return spec.outputs?.evaluate(ExpressionContext(context.logger, context.expressionPrinter), state())
    }
}
