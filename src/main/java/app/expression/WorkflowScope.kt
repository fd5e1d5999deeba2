/*
 * Workflow context whose inputs are Expressions evaluated on demand. Each expression is wrapped in
 * a MapExpression named after its key and tied to the tracker, then evaluated against the scope
 * with a fresh ExpressionContext. getInput skips this step and returns the raw entry. serialize
 * and close both delegate to the tracker.
 */
package app.expression

/**
 * Workflow context whose inputs are expressions, evaluated against [scope] when requested.
 */
class WorkflowScope(
    scope: VariableResolver,
    private val inputs: Map<String, Any?>,
    override val name: String,
    override val workflowRegistry: ModuleRegistry,
    override val logger: ExpressionLogger,
    override val tracker: EntryBuffer,
    override val expressionPrinter: ExpressionPrinter
) : WorkflowContext {
    override val scope: VariableResolver = scope
    override suspend fun serialize(): java.io.Serializable? {
        return tracker.snapshot()
    }

    override fun getInput(name: String): Any? {
        return inputs[name]
    }

    override fun close() {
        tracker.close()
    }

    override suspend fun evaluateInput(inputName: String): Any? {
        // The nullable cast makes a missing or null entry evaluate to null, while a non-null value
        // that is not an Expression throws.
        val obj = inputs[inputName] as Expression?
        val v = obj?.let {
            val expr = MapExpression(
                tracker,
                inputName,
                it
            )
            val ctx = ExpressionContext(logger, expressionPrinter)
            val r = expr.evaluate(ctx, scope)
            r
        }
        if (logger.level.ordinal >= 4) logger.writer.debug("Input '$inputName' evaluated to: $v")
        return v
    }

    override suspend fun evaluateInputs(): Map<String, Any?> {
        val map = inputs.map { (key, v) ->
            val value = v as Expression
            val expr = MapExpression(
                tracker,
                key,
                value
            )
            val ctx = ExpressionContext(logger, expressionPrinter)
            val result = expr.evaluate(ctx, scope)
            if (logger.level.ordinal >= 4) logger.writer.debug("Input '$key' evaluated to: $result")
            key to result
        }.toMap()
        return map
    }
}
