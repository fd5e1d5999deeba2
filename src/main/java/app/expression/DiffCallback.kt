package app.expression

import app.reader.ContentReader
import io.branch.search.internal.workflow.WorkflowLoggerConfig

/**
 * A workflow built from its definition (DefinitionResolver), registered like every other workflow:
 * an ExpressionEngine over the step that runs its jobs.
 */
internal fun DiffCallback(spec: WorkflowProps, logger: WorkflowLoggerConfig, reader: ContentReader): ExpressionEngine =
    ExpressionEngine(DagWorkflowStep(spec, logger, reader))

/**
 * Runs a definition's jobs through [reader], which orders them; each job runs its workflow with
 * its inputs evaluated against the state of the jobs before it.
 */
internal class DagWorkflowStep(
    private val spec: WorkflowProps,
    private val logger: WorkflowLoggerConfig,
    private val reader: ContentReader
) : WorkflowStep {
    override val name: String
        get() = spec.name

    override suspend fun execute(context: WorkflowContext): Any? =
        reader.asInvocation(spec, context) { state, node -> runJob(context, state, node) }

    private suspend fun runJob(context: WorkflowContext, state: VariableResolver, node: DagNode): AbstractStatement {
        val ctx = ExpressionContext(logger, context.expressionPrinter)
        val start = System.nanoTime() / 1e9
        // A job whose condition evaluates falsy is skipped; one with no condition always runs.
        val condition = node.`if`
        if (condition != null && !isTruthy(condition.evaluate(ctx, state))) {
            return Skipped(node.id, RunInfo(start, System.nanoTime() / 1e9, StepOutcome.Skipped, "null"))
        }
        return try {
            val scope = WorkflowScope(state, node.inputs, context.name, spec.registry, logger, context.tracker.newBuffer(), context.expressionPrinter)
            val result = node.workflow.execute(scope).statusJob.await()
            // The output expression sees the job's raw result as "result".
            val output = node.output
            val value = if (output != null) output.evaluate(ctx, NestedScope(SimpleScope(mapOf("result" to result)), state)) else result
            logger.debug("${node.id} produced: $value")
            val outputType = value?.let { it::class.simpleName } ?: "null"
            Completed(node.id, value, RunInfo(start, System.nanoTime() / 1e9, StepOutcome.Completed, outputType, inspect(node, ctx, state, value)))
        } catch (e: Exception) {
            logger.error("error: ${node.id}", e)
            val runInfo = RunInfo(start, System.nanoTime() / 1e9, StepOutcome.Error, "null", inspect(node, ctx, state, null), e)
            // When failure is allowed the job completes with no result, so its dependents still run.
            if (node.allowFailure.evaluateBoolean(ctx, state)) Completed(node.id, null, runInfo) else Error(node.id, e, runInfo)
        }
    }

    /** A failing inspection is logged and gives null; it never changes how the job ended. */
    private suspend fun inspect(node: DagNode, ctx: ExpressionContext, state: VariableResolver, value: Any?): Any? =
        runCatching {
            node.inspection?.evaluate(ctx, NestedScope(SimpleScope(mapOf("result" to value)), state))
        }.onFailure {
            logger.error("node[${node.id}]: runInfo inspection failed on evaluation", it)
        }.getOrNull()
}
