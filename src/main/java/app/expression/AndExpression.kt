/*
 * Logical AND node in an expression tree. It evaluates the left operand first and uses truthiness
 * to decide the result, so the result is always a Boolean.
 */
package app.expression

@ConsistentCopyVisibility
public data class AndExpression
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
            // Short-circuits: the right side is only evaluated when the left side is truthy.
            return if (!leftVal.isTruthy()) {
                false
            } else {
                val rightVal = right.evaluate(context, resolver)
                // The right operand's own value is never returned, only its truthiness; for
                // example, a truthy string on the right yields true.
                rightVal.isTruthy()
            }
        }
    }
