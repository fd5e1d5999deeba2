/*
 * Holds an optional source line and column; either may be null.
 */
package app.expression

data class ExpressionMetadata(
    val line: Int?,
    val column: Int?,
)
