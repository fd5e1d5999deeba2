package app.expression

/**
 * Prints expressions for log and error messages.
 */
open class ExpressionPrinter {
    open fun print(expression: Expression): String = expression.toString()

    fun printExpression(expression: Expression): String = print(expression)

    /** The expression's source position, as the prefix of an error message. */
    fun printWithLocation(expression: Expression): String {
        val location = expression.location
        return "at line ${location.line}, column ${location.column}: "
    }
}
