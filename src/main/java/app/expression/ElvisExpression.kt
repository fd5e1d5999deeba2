package app.expression

/**
 * Elvis expression: returns left value if not null, otherwise right value
 */
data class ElvisExpression(
    val left: Expression,
    val right: Expression
) : Expression() {
    override val metadata = ExpressionMetadata(null, null)
    
    override suspend fun evaluate(context: ExpressionContext, scope: VariableResolver): Any? {
        val leftValue = left.evaluate(context, scope)
        return if (leftValue != null) {
            leftValue
        } else {
            // Right is evaluated only when left is null, so its side effects are skipped
            // otherwise.
            val rightValue = right.evaluate(context, scope)
            rightValue
        }
    }
}
