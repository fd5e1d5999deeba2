/*
 * Evaluates + by evaluating both operands in order and returning for the first matching type pair.
 */
package app.expression


data class PlusExpression(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: Expression
) : Expression() {
    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? {
        val a = left.evaluate(context, resolver)
        val b = right.evaluate(context, resolver)
        // Lists concatenate, keeping order and duplicates.
        if (a is List<*> && b is List<*>) {
            return a + b
        }
        // For a key present in both maps, the right map's value wins.
        if (a is Map<*, *> && b is Map<*, *>) {
            return a + b
        }
        if (a is String && b is String) {
            return a + b
        }
        if (a is Long && b is Long) {
            return a + b
        }
        if (a is Double && b is Double) {
            return a + b
        }
        // Mixed number pairs give a Double, so 1 + 2.5 is 3.5.
        if (a is Long && b is Double) {
            return a + b
        }
        if (a is Double && b is Long) {
            return a + b
        }
        // Set union drops duplicates.
        if (a is Set<*> && b is Set<*>) {
            return a + b
        }
        // Mismatched pairs, such as a String and a Long, are not coerced and raise an operator
        // error naming +.
        throw newOperatorError(
            this,
            context.expressionPrinter,
            "+",
            a,
            b
        )
    }
}
