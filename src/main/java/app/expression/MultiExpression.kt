/*
 * Multiplies two numeric operands: two Longs give a Long, while any pairing with a Double gives a
 * Double, so 2 * 1.5 yields 3.0; other operand types raise an operator error naming "*".
 */
package app.expression


data class MultiExpression(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: Expression,
) : Expression() {
    override val location: ExpressionMetadata
        get() = metadata

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any {
        // Both sides are evaluated, left first, before any type is checked.
        val l = left.evaluate(context, resolver)
        val r = right.evaluate(context, resolver)
        if (l is Long && r is Long) {
            return l * r
        }
        if (l is Double && r is Double) {
            return r * l
        }
        if (l is Long && r is Double) {
            return r * l
        }
        if (l is Double && r is Long) {
            return r * l
        }
        throw newOperatorError(this, context.expressionPrinter, "*", l, r)
    }
}
