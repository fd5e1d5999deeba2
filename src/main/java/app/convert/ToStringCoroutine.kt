/*
 * Renders the first argument through string interpolation after checking that Any is a supported
 * type.
 */
package app.convert

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

@Throws(UnsupportedArgumentTypeException::class)
fun convertToString(
    arguments: List<Any?>,
 ): String {
    val argumentTypes = arrayOf(Any::class)
    for (type in argumentTypes) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    // A missing or null argument becomes the text "null", not an empty string.
    return "${arguments.getOrNull(0)}"
}
