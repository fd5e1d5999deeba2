/*
 * Looks up an identifier in the scope, logs the value at debug level, and returns it unchanged,
 * possibly null.
 */
package app.expression

data class IdentifierExpression(
    override val metadata: ExpressionMetadata,
    val identifier: String,
) : Expression() {
    override suspend fun evaluate(context: ExpressionContext, scope: VariableResolver): Any? {
        val value = scope.resolve(identifier)
        context.logger.debug {
            "Expression: for '$identifier' pulled from scope: $value"
        }
        return value
    }
}
