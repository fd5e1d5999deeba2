/*
 * Workflow context over a map of raw input values, with logging always silent. getInput converts a
 * present value to JSON and wraps it in a MapExpression tied to the tracker. evaluateInput wraps
 * only values that are already Expressions and returns any other value as it is. serialize and
 * close both delegate to the tracker.
 */
package app.expression

import app.util6.toJsonElement

class InputScope(
    private val inputs: LinkedHashMap<String, Any?>,
    workflowRegistry: MapWorkflowProvider,
    override val name: String,
    override val tracker: EntryBuffer,
    override val expressionPrinter: ExpressionPrinter
) : WorkflowContext {
    override val logger: ExpressionLogger = SilentLogger
    override val workflowRegistry: ModuleRegistry = workflowRegistry
    override suspend fun serialize(): java.io.Serializable? {
        return tracker.snapshot()
    }

    override val scope: VariableResolver
        get() = SimpleScope(inputs)

    override fun getInput(name: String): Any? {
        // An absent key gives null, but a key that is present with a null value is still converted
        // and wrapped.
        if (!inputs.contains(name)) {
            return null
        }
        val v = inputs[name]
        val input = v.toJsonElement()
        return MapExpression(
            tracker,
            name,
            input
        )
    }

    override fun close() {
        tracker.close()
    }

    override suspend fun evaluateInput(inputName: String): Any? {
        val v = inputs[inputName]
        if (v is Expression) {
            val expr = MapExpression(
                tracker,
                inputName,
                v
            )
            return expr
        } else {
            return v
        }
    }

    override suspend fun evaluateInputs(): LinkedHashMap<String, Any?> = inputs
}
