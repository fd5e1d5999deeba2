package app.expression

data class OrExpression(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: Expression,
) : Expression() {
    // Short-circuits like AndExpression: the right side is evaluated only when the left is falsy.
    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? =
        left.evaluate(context, resolver).isTruthy() || right.evaluate(context, resolver).isTruthy()
}
