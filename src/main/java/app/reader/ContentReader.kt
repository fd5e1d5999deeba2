package app.reader

import app.expression.ExpressionLogger
import app.expression.WorkflowContext
import app.expression.WorkflowProps

/**
 * Runs the jobs of a workflow built from its definition: decides which job starts when, hands each
 * one the state of the jobs before it, and gives back the workflow's outputs.
 */
interface ContentReader {
    suspend fun asInvocation(spec: WorkflowProps, context: WorkflowContext, logger: ExpressionLogger): Any?
}
