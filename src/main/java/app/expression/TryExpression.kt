/*
 * Evaluates the main expression. If it throws an Exception, logs it at info level and evaluates
 * the catch expression instead.
 */
package app.expression

data class TryExpression(
    override val metadata: ExpressionMetadata,
    val main: Expression,
    val `catch`: Expression? = null
) : Expression() {

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? {
        try {
            return main.evaluate(context, resolver)
        } catch (e: Exception) {
            context.logger.info { "Expression: try caught $e" }
            // With no catch expression, a failure yields null.
            return `catch`?.evaluate(context, resolver)
        }
    }
}
