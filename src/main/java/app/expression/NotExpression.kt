/*
 * Negates an expression: evaluates it once and returns true exactly when its value is not truthy.
 */
package app.expression

data class NotExpression(
    override val metadata: ExpressionMetadata,
    val expression: Expression,
) : Expression() {
    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? =
        !expression.evaluate(context, resolver).isTruthy()
}
