/*
 * Evaluates both operands, left before right, and returns the Boolean from Kotlin ==, which calls
 * equals and treats two nulls as equal.
 */
package app.expression

/**
 * Equality expression: left == right
 */
data class EqExpression(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: Expression
) : Expression() {

    override suspend fun evaluate(context: ExpressionContext, scope: VariableResolver): Any? {
        val leftValue = left.evaluate(context, scope)
        val rightValue = right.evaluate(context, scope)
        val result = leftValue == rightValue
        return result
    }
}
