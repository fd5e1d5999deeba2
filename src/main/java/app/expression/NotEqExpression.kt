/*
 * Evaluates both sides and compares them by structural inequality, so a Long 1 and a Double 1.0
 * count as unequal.
 */
package app.expression

data class NotEqExpression(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: Expression,
) : Expression() {
    override val location: ExpressionMetadata
        get() = metadata

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? {
        val l = left.evaluate(context, resolver)
        val r = right.evaluate(context, resolver)
        return l != r
    }
}
