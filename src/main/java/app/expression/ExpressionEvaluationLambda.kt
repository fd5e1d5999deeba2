/*
 * Binds a map expression's value to a context and scope, evaluating it afresh on each call.
 */
package app.expression

class ExpressionEvaluationLambda @JvmOverloads constructor(
    private val owner: MapExpression,
    private val context: ExpressionContext,
    private val scope: VariableResolver
) {
    suspend operator fun invoke(): Any? {
        return owner.value.evaluate(context, scope)
    }
}
