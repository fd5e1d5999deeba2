/*
 * Evaluates dotted access on a map value. A null left side yields null, and a map lookup returns
 * the entry or null. Any other value raises an EvaluationException naming the expression.
 */
package app.expression

import app.error.EvaluationException

data class MemberAccessExpression(
    override val metadata: ExpressionMetadata,
    val left: Expression,
    val right: String,
) : Expression() {

    override suspend fun evaluate(
        context: ExpressionContext,
        resolver: VariableResolver
    ): Any? {
        when (val left = left.evaluate(context, resolver)) {
            // A null receiver yields null instead of failing, so a chain such as a.b.c gives null
            // when a.b is missing.
            null -> return null
            is Map<*, *> -> {
                val result = left[right]
                context.logger.debug { "Expression: member access for '$right' returned: $result" }
                return result
            }

            else -> throw EvaluationException(
                "$left.$right is not defined ${context.expressionPrinter.print(this)}"
            )
        }
    }
}
