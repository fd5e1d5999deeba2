/*
 * Evaluates the condition, tests it with ExpressionTypes.isTruthy, then evaluates only the chosen
 * branch.
 */
package app.expression

data class TernaryExpression(
    override val metadata: ExpressionMetadata,
    val condition: Expression,
    val ifTrue: Expression,
    val ifFalse: Expression
) : Expression() {

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? = when (ExpressionTypes.isTruthy(condition.evaluate(context, resolver))) {
        true -> ifTrue.evaluate(context, resolver)
        // The branch not taken is never evaluated, so its side effects do not happen.
        false -> ifFalse.evaluate(context, resolver)
    }
}
