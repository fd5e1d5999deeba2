/*
 * Literal boolean node whose evaluation ignores context and resolver and returns its stored value.
 */
package app.expression

data class BooleanExpression(
    override val metadata: ExpressionMetadata,
    val value: Boolean,
) : Expression() {
    override val location: ExpressionMetadata
        get() = metadata

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any {
        return value
    }
}
