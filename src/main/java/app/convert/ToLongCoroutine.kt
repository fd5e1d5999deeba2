/*
 * Converts the first argument to Long after confirming Any is a supported type; fractions truncate
 * and strings are parsed.
 */
package app.convert

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

@Throws(UnsupportedArgumentTypeException::class)
fun convertToLong(
    arguments: List<Any?>,
 ): Long {
    val argumentTypes = arrayOf(Any::class)
    for (type in argumentTypes) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    // Float and Double truncate toward zero, so 2.9 gives 2 and -2.9 gives -2; the string "2.5"
    // throws NumberFormatException, and null throws IllegalStateException.
    return when (val value = arguments.getOrNull(0)) {
        is Int -> value.toLong()
        is Long -> value
        is Float -> value.toLong()
        is Double -> value.toLong()
        is String -> value.toLong()
        else -> throw IllegalStateException()
    }
}
