/*
 * Evaluates the less-or-equal operator with the same operand rules as less-than, except for sets.
 * Both sides are evaluated first. Strings, Longs and Doubles compare directly or after widening a
 * Long. Unmatched types, such as Int operands, raise an operator error.
 */
package app.expression


data class LteExpression(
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
            leftResult is String && rightResult is String -> leftResult <= rightResult
            leftResult is Long && rightResult is Long -> leftResult <= rightResult
            leftResult is Double && rightResult is Double -> leftResult <= rightResult
            leftResult is Long && rightResult is Double -> leftResult.toDouble() <= rightResult
            leftResult is Double && rightResult is Long -> leftResult <= rightResult.toDouble()
            // Sets are compared as a plain subset, so equal sets qualify: {1,2} <= {1,2} is true.
            leftResult is Set<*> && rightResult is Set<*> -> rightResult.containsAll(leftResult)
            else -> throw newOperatorError(
                this,
                context.expressionPrinter,
                "<=",
                leftResult,
                rightResult
            )
        }
    }
}
