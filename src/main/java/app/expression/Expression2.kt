package app.expression

data class Expression2 @JvmOverloads constructor(
    val expression: Expression,
) : Substatement() {
    /**
     * Prints as Expression(...), not under the class name Expression2.
     */
    override fun toString(): String {
        return "Expression(expression=$expression)"
    }
}
typealias ExpressionStatement = Expression2
