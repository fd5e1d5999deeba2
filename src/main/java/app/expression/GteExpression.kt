/*
 * Evaluates greater-or-equal between two sub-expressions, evaluating left before right and
 * choosing the comparison by both runtime types. For sets it tests for a superset that may be
 * equal, so {1} >= {1} is true.
 */
package app.expression

data class GteExpression @JvmOverloads constructor(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: Expression,
) : Expression() {
    override suspend fun evaluate(context: ExpressionContext, scope: VariableResolver): Any {
        val leftInput = left.evaluate(context, scope)
        val rightInput = right.evaluate(context, scope)

        return if (leftInput is String && rightInput is String) {
            leftInput >= rightInput
        } else if (leftInput is Long && rightInput is Long) {
            leftInput >= rightInput
        } else if (leftInput is Double && rightInput is Double) {
            leftInput >= rightInput
        } else if (leftInput is Long && rightInput is Double) {
            // Long against Double compares numerically, so 2 >= 2.0 is true.
            leftInput >= rightInput
        } else if (leftInput is Double && rightInput is Long) {
            leftInput >= rightInput
        } else if (leftInput is Set<*> && rightInput is Set<*>) {
            (leftInput.containsAll(rightInput))
        } else {
            // Unmatched type pairs, null included, throw an operator error labelled >=.
            throw newOperatorError(this, context.expressionPrinter, ">=", leftInput, rightInput)
        }
    }
}
