/*
 * Bundles the logger and printer passed into each expression evaluation.
 */
package app.expression

data class ExpressionContext(
    val logger: ExpressionLogger,
    val expressionPrinter: ExpressionPrinter
)
