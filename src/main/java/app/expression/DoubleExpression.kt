/*
 * A literal Double node that evaluates to its stored value, ignoring context and resolver.
 */
package app.expression

data class DoubleExpression(
    override val metadata: ExpressionMetadata,
    val value: Double
) : Expression() {
    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any {
        return value
    }
}
