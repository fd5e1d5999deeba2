/*
 * Adapts a workflow spec into a WorkflowStep whose execution is handed to a content reader along
 * with the logger config.
 */
package app.expression

import io.branch.search.internal.workflow.WorkflowLoggerConfig
import app.reader.ContentReader

internal class DefinedWorkflowStep(
    val spec: WorkflowProps,
    val executor: WorkflowLoggerConfig,
    val context: ContentReader
) :
    WorkflowStep {

    /**
     * Created on first access and returned as the same mutable set by getKeys.
     */
    private val dependencies by lazy { mutableSetOf<String>() }

    fun getKeys() = dependencies
    override val name: String get() = spec.name

    /**
     * The parameter shadows the context property, so the qualified this selects the reader.
     */
    override suspend fun execute(context: WorkflowContext): Any? =
        this@DefinedWorkflowStep.context.asInvocation(spec, context, executor)
}
