/*
 * Evaluates division by evaluating the left then the right operand and dividing matching Long and
 * Double pairs with Kotlin arithmetic.
 */
package app.expression


data class DivisionExpression(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: Expression
) : Expression() {
    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any {
        val a = left.evaluate(context, resolver)
        val b = right.evaluate(context, resolver)
        if ((a as? Long) != null && (b as? Long) != null) {
            // Two Longs divide as integers, truncating toward zero, so 7 / 2 gives 3.
            return a / b
        }
        if ((a as? Double) != null && (b as? Double) != null) {
            return a / b
        }
        // Mixed pairs widen to Double, so 7 / 2.0 gives 3.5.
        if ((a as? Long) != null && (b as? Double) != null) {
            return a / b
        }
        if ((a as? Double) != null && (b as? Long) != null) {
            return a / b
        }
        // Any other types, including null, raise an operator error naming /.
        throw newOperatorError(
            this,
            context.expressionPrinter,
            "/",
            a,
            b
        )
    }
}
