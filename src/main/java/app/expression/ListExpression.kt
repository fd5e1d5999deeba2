/*
 * Evaluates each element in order with one context and resolver, returning a list of results of
 * equal length.
 */
package app.expression

data class ListExpression(override val metadata: ExpressionMetadata, val value: List<Expression>): Expression() {

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any {
        return value.map { it.evaluate(context, resolver) }
    }
}
