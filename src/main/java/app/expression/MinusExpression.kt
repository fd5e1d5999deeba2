/*
 * Subtraction node that evaluates both operands and then picks a meaning from their runtime types:
 * collection removal for lists, maps and sets, or arithmetic for Long and Double values. Any other
 * pairing, Int values included, raises an operator error.
 */
package app.expression

@ConsistentCopyVisibility
public data class MinusExpression
    @AstBuilder
    internal constructor(
        override val metadata: ExpressionMetadata,
        public val left: Expression,
        public val right: Expression,
    ) : Expression() {
        override suspend fun evaluate(
            context: ExpressionContext,
            resolver: VariableResolver,
        ): Any? {
            val leftVal = left.evaluate(context, resolver)
            val rightVal = right.evaluate(context, resolver)

            // This removes every element that appears in the right list; for example, [1,2,1] -
            // [1] gives [2].
            if (leftVal is List<*> && rightVal is List<*>) {
                return leftVal - rightVal
            }

            // This check must precede the next one, or a list on the right would be treated as a
            // single key rather than several keys to remove.
            if (leftVal is Map<*, *> && rightVal is Iterable<*>) {
                return leftVal - rightVal
            }

            // Any other right value is removed as one key.
            if (leftVal is Map<*, *>) {
                return leftVal - rightVal
            }

            // Long subtraction wraps around on overflow.
            if (leftVal is Long && rightVal is Long) {
                return leftVal - rightVal
            }
            if (leftVal is Double && rightVal is Double) {
                return leftVal.toDouble() - rightVal.toDouble()
            }
            // Mixed operands are widened to Double; for example, 5 - 2.5 gives 2.5.
            if (leftVal is Long && rightVal is Double) {
                return leftVal.toDouble() - rightVal.toDouble()
            }
            if (leftVal is Double && rightVal is Long) {
                return leftVal.toDouble() - rightVal.toDouble()
            }
            if (leftVal is Set<*> && rightVal is Set<*>) {
                return leftVal - rightVal
            }

            throw newOperatorError(
                expression = this,
                expressionPrinter = context.expressionPrinter,
                operator = "-",
                leftVal = leftVal,
                rightVal = rightVal,
            )
        }
    }
