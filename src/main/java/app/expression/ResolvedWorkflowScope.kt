/*
 * Workflow context whose stored inputs are returned unchanged by every accessor. The only extra
 * work is a debug log line, written when the logger level's ordinal is 4 or more. serialize and
 * close both delegate to the tracker.
 */
package app.expression

import java.io.Serializable

/**
 * Workflow context whose inputs already hold evaluated values.
 */
class ResolvedWorkflowScope(
    scope: VariableResolver,
    private val inputs: Map<String, Any?>,
    override val name: String,
    override val workflowRegistry: ModuleRegistry,
    override val logger: ExpressionLogger,
    override val expressionPrinter: ExpressionPrinter,
    override val tracker: EntryBuffer
) : WorkflowContext {
    override val scope: VariableResolver = scope
    override suspend fun serialize(): Serializable? {
        return tracker.snapshot()
    }

    override fun getInput(name: String): Any? {
        // The stored value is returned as it is, whatever its type.
        return inputs[name]
    }

    override fun close() {
        tracker.close()
    }

    override suspend fun evaluateInput(inputName: String): Any? {
        val v = inputs[inputName]
        // A missing name and a stored null both give null here.
        if (logger.level.ordinal >= 4) logger.writer.debug("Input '$inputName' evaluated to: $v")
        return v
    }

    override suspend fun evaluateInputs(): Map<String, Any?> {
        // Builds a new map, logging each pair on the way; toMap keeps the iteration order of the
        // source map.
        val map = inputs.map { (key, value) ->
            if (logger.level.ordinal >= 4) logger.writer.debug("Input '$key' evaluated to: $value")
            key to value
        }.toMap()
        return map
    }
}
