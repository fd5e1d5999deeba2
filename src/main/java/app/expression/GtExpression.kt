/*
 * Evaluates a strict greater-than between two sub-expressions, evaluating left then right and
 * choosing the comparison by both runtime types. Sets count as greater only when left is a strict
 * superset, so {1,2} > {1} is true but {1} > {1} is false.
 */
package app.expression

data class GtExpression @JvmOverloads constructor(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: Expression,
) : Expression() {
    override suspend fun evaluate(context: ExpressionContext, scope: VariableResolver): Any {
        val leftInput = left.evaluate(context, scope)
        val rightInput = right.evaluate(context, scope)

        return if (leftInput is String && rightInput is String) {
            leftInput > rightInput
        } else if (leftInput is Long && rightInput is Long) {
            leftInput > rightInput
        } else if (leftInput is Double && rightInput is Double) {
            leftInput > rightInput
        } else if (leftInput is Long && rightInput is Double) {
            // Long against Double compares numerically, so 3 > 2.5 yields true.
            leftInput > rightInput
        } else if (leftInput is Double && rightInput is Long) {
            leftInput > rightInput
        } else if (leftInput is Set<*> && rightInput is Set<*>) {
            (leftInput.size > rightInput.size) && leftInput.containsAll(rightInput)
        } else {
            // Any other pairing, such as null or a String against a number, throws an operator
            // error naming >.
            throw newOperatorError(this, context.expressionPrinter, ">", leftInput, rightInput)
        }
    }
}
