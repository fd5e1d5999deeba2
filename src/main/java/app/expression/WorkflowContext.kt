package app.expression

import java.io.Serializable

/**
 * What a workflow step runs with: its name, inputs, variables in scope, the workflows it can
 * call, and its logger and trace.
 */
interface WorkflowContext {
    val name: String
    val workflowRegistry: ModuleRegistry
    val logger: ExpressionLogger
    val tracker: EntryBuffer
    val expressionPrinter: ExpressionPrinter
    val scope: VariableResolver

    suspend fun serialize(): Serializable?

    fun getInput(name: String): Any?

    fun close()

    suspend fun evaluateInput(inputName: String): Any?

    suspend fun evaluateInputs(): Map<String, Any?>

    // The names the workflow steps call these members by.
    val modules: ModuleRegistry get() = workflowRegistry
    val variables: VariableResolver get() = scope
    val scriptName: String get() = name
    val functions: EntryBuffer get() = tracker
    val entryBuffer: EntryBuffer get() = tracker
    val printer: ExpressionPrinter get() = expressionPrinter

    suspend fun callFunction(name: String): Any? = evaluateInput(name)

    suspend fun input(name: String): Any? = evaluateInput(name)

    suspend fun evaluateScript(): Map<String, Any?> = evaluateInputs()

    fun resolveName(name: String): Any? = getInput(name)

    fun argument(name: String): Any? = getInput(name)
}
