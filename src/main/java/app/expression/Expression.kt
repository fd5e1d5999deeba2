package app.expression

/**
 * A node of a workflow expression: evaluated against the shared context and the variables in
 * scope.
 */
abstract class Expression {
    abstract val metadata: ExpressionMetadata

    /** Where the expression stands in its source, for error messages. */
    open val location: ExpressionMetadata
        get() = metadata

    abstract suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any?

    suspend fun evaluateBoolean(context: ExpressionContext, resolver: VariableResolver): Boolean =
        ExpressionTypes.isTruthy(evaluate(context, resolver))
}
