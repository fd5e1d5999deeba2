/*
 * Literal integer expression: evaluating it ignores context and resolver and returns the stored
 * Long.
 */
package app.expression

data class LongExpression(
    override val metadata: ExpressionMetadata,
    val value: Long
) : Expression() {

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? {
        return value
    }
}
