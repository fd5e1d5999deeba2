/*
 * Turns a lambda literal into a callable FunctionValue without running its body. Each call of the
 * wrapped suspend closure checks the argument count, then hands the arguments to ScopeMapLambda.
 */
package app.expression

data class LambdaExpression(
    override val metadata: ExpressionMetadata,
    val identifiers: List<String>,
    val expression: Expression
) : Expression() {

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? {
        // Captures the context and resolver of the defining evaluation, so every later call
        // resolves names in that scope.
        val invoke: suspend (List<Any?>) -> Any? = { terms ->
            val scopeContext = context

            if (identifiers.size != terms.size) {
                // A count mismatch only logs a warning and the call still goes on, e.g. a
                // 2-identifier lambda given 3 terms.
                scopeContext.logger.warn {
                    """
                    Unsynchronized entries ${identifiers.size}:${terms.size}
                    for lambda of ${identifiers.size} argument(s) within input of ${terms.size} argument(s)
                    $expression
                    """.trimIndent()
                }
            }

            // The body sees its arguments first, then the enclosing scope (its jobs and functions).
            ScopeMapLambda(this, context, resolver)(terms)
        }
        return FunctionValue(invoke)
    }
}
