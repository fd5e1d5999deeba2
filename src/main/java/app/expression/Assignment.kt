/*
 * Holds one named assignment, pairing an identifier with its expression.
 */
package app.expression

data class Assignment @JvmOverloads constructor(
    val identifier: String,
    val expression: Expression,
) : Substatement()
