/*
 * Evaluates unary plus: a Double or Long operand is returned unchanged, and any other value fails.
 */
package app.expression

data class PositiveUnaryExpression(
    override val metadata: ExpressionMetadata,
    val expression: Expression
) : Expression() {
    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any {
        return when (val value = expression.evaluate(context, resolver)) {
            is Double -> {
                value
            }
            is Long -> {
                value
            }
            else -> {
                // error throws IllegalStateException with the printed expression in its message; a
                // null operand also lands here.
                error(
                    """positive unary expression for $value is not ok ${context.expressionPrinter.print(this)}"""
                )
            }
        }
    }
}
