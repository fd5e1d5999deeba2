/*
 * A string literal whose evaluation ignores context and scope and returns the stored text.
 */
package app.expression

data class StringExpression(override val metadata: ExpressionMetadata, val value: String) :
    Expression() {
    override suspend fun evaluate(context: ExpressionContext, scope: VariableResolver): Any {
        return value
    }
}
