/*
 * Runs a lambda expression's body with positional arguments bound to its identifiers, in a scope
 * nested over the captured one.
 */
package app.expression

class ScopeMapLambda @JvmOverloads constructor(
    private val owner: LambdaExpression, private val context: ExpressionContext,
    private val scope: VariableResolver
) {
    suspend operator fun invoke(value: List<Any?>): Any? {
        val identifiers = owner.identifiers
        val allValues = buildMap<String, Any?> {
            // zip stops at the shorter list, so surplus arguments are dropped.
            identifiers.zip(value) { item, itemValue -> put(item, itemValue) }
        }

        return owner.expression.evaluate(context,
            NestedScope(
                SimpleScope(allValues),
                scope)
        )
    }
}
