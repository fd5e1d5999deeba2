/*
 * Negates a Long or Double operand and keeps its numeric type; any other value, null included,
 * raises IllegalStateException with the printed expression.
 */
package app.expression

data class NegativeUnaryExpression(
    override val metadata: ExpressionMetadata,
    val expression: Expression

) : Expression() {
    override val location: ExpressionMetadata
    get() = metadata

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any {
        val value = expression.evaluate(context, resolver)
        // Long negation wraps on overflow, so the minimum Long value negates to itself.
        if (value is Long) {
            return -value
        }
        if (value is Double) {
            return -value
        }
        throw IllegalStateException("negative unary expression for $value is not ok ${context.expressionPrinter.printExpression(this)}")
    }
}
