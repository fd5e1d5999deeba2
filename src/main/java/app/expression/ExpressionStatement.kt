package app.expression

data class ExpressionStatement @JvmOverloads constructor(
    val expression: Expression,
) : Substatement() {
    /**
     * Prints as Expression(...), not under the class name ExpressionStatement.
     */
    override fun toString(): String {
        return "Expression(expression=$expression)"
    }
}
