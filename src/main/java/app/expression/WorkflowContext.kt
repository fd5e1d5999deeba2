package app.expression

import java.io.Serializable

/**
 * What a workflow step runs with: its name, inputs, variables in scope, the workflows it can
 * call, and its logger and trace.
 */
interface WorkflowContext {
    val name: String
    val workflowRegistry: ModuleRegistry
    val logger: Logger2
    val tracker: EntryBuffer
    val expressionPrinter: ExpressionPrinter
    val scope: VariableResolver

    suspend fun serialize(): Serializable?

    fun getInput(name: String): Any?

    fun close()

    suspend fun evaluateInput(inputName: String): Any?

    suspend fun evaluateInputs(): Map<String, Any?>
}
