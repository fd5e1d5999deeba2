package app.expression

/**
 * An expression with no content; it evaluates to null.
 */
object EmptyExpression : Expression() {
    override val metadata = ExpressionMetadata(null, null)

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? = null
}
