/*
 * Evaluates the less-than operator. Both operands are evaluated left then right before comparing.
 * Strings compare lexicographically, and Long and Double compare numerically, with a Long widened
 * to Double when the types are mixed. Sets compare as a proper subset. Any other pairing throws an
 * operator error.
 */
package app.expression


data class LtExpression(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: Expression,
) : Expression() {

    override suspend fun evaluate(
        context: ExpressionContext,
        resolver: VariableResolver
    ): Any? {
        val leftResult = left.evaluate(context, resolver)
        val rightResult = right.evaluate(context, resolver)

        return when {
            leftResult is String && rightResult is String -> leftResult < rightResult
            leftResult is Long && rightResult is Long -> leftResult < rightResult
            leftResult is Double && rightResult is Double -> leftResult < rightResult
            leftResult is Long && rightResult is Double -> leftResult.toDouble() < rightResult
            leftResult is Double && rightResult is Long -> leftResult < rightResult.toDouble()
            // Proper subset
            leftResult is Set<*> && rightResult is Set<*> -> {
                // A proper subset needs a smaller size: {1} < {1,2} is true, but {1,2} < {1,2} is
                // false.
                leftResult.size < rightResult.size && rightResult.containsAll(leftResult)
            }

            else -> throw newOperatorError(
                this,
                context.expressionPrinter,
                "<",
                leftResult,
                rightResult
            )
        }
    }
}
