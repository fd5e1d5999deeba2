/*
 * Remainder node for numeric operands. Two Long values give a Long result. A Double on either side
 * widens both to Double. Any other pairing raises an operator error.
 */
package app.expression

@ConsistentCopyVisibility
public data class ModularExpression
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
            return when {
                // The sign follows the dividend, so -7 % 3 gives -1. A zero Long divisor throws
                // ArithmeticException.
                leftVal is Long && rightVal is Long -> leftVal % rightVal
                // A zero Double divisor yields NaN rather than throwing.
                leftVal is Double && rightVal is Double -> leftVal % rightVal
                // For example, 7 % 2.5 widens to 7.0 % 2.5 and gives 2.0.
                leftVal is Long && rightVal is Double -> leftVal.toDouble() % rightVal
                leftVal is Double && rightVal is Long -> leftVal % rightVal.toDouble()

                else -> {
                    throw newOperatorError(
                        expression = this,
                        expressionPrinter = context.expressionPrinter,
                        operator = "%",
                        leftVal = leftVal,
                        rightVal = rightVal,
                    )
                }
            }
        }
    }
