package app.reader

import app.expression.AbstractStatement
import app.expression.DagNode
import app.expression.VariableResolver
import app.expression.WorkflowContext
import app.expression.WorkflowProps

/**
 * Runs the jobs of a workflow built from its definition: decides which job starts when, hands each
 * one the state of the jobs before it, and gives back the workflow's outputs.
 */
interface ContentReader {
    /** [runJob] runs one job and tells how it ended (Completed, Skipped or Error). */
    suspend fun asInvocation(
        spec: WorkflowProps,
        context: WorkflowContext,
        runJob: suspend (VariableResolver, DagNode) -> AbstractStatement
    ): Any?
}
