/*
 * Evaluates ^ on two numbers: a Double operand gives floating pow, a non-negative integer exponent
 * gives an exact Long, and a negative one falls back to Double.
 */
package app.expression

import kotlin.math.pow

data class PowerExpression(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: Expression
) : Expression() {
    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any {
        val a = left.evaluate(context, resolver)
        val b = right.evaluate(context, resolver)
        // Non-numbers, including null, are rejected before any conversion.
        if ((a !is Number) || (b !is Number)) {
            throw newOperatorError(
                this,
                context.expressionPrinter,
                "^",
                a,
                b
            )
        }
        if (a is Double || b is Double) {
            return a.toDouble().pow(b.toDouble())
        }
        if (b.toLong() >= 0) {
            if ((a as? Long) != null || (b as? Long) != null) {
                // Integer power by repeated squaring
                var base = a.toLong()
                var exponent = b.toLong()
                var result = 1L
                while (true) {
                    // For 3 ^ 5, exponent bits 101 multiply result by 3, then by 81, giving 243.
                    if ((exponent and 1L) == 1L) {
                        result *= base
                    }
                    exponent = exponent shr 1
                    if (exponent == 0L) {
                        // Returning before squaring skips an unneeded multiplication; an exponent
                        // of 0 returns 1.
                        return result
                    }
                    base *= base
                }
            }
            // Reached when neither operand is a Long.
            throw newOperatorError(
                this,
                context.expressionPrinter,
                "^",
                a,
                b
            )
        }
        // Negative integer exponents yield a Double, so 2 ^ -1 gives 0.5.
        return a.toDouble().pow(b.toDouble())
    }
}
