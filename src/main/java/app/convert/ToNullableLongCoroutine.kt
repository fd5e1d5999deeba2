/*
 * Lenient Long conversion: numbers are truncated or kept, strings are parsed, and unparseable,
 * missing or other-typed input becomes null.
 */
package app.convert

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

@Throws(UnsupportedArgumentTypeException::class)
fun convertToNullableLong(
    arguments: List<Any?>,
 ): Long? {
    val argumentTypes = arrayOf(Any::class)
    for (type in argumentTypes) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    // Fractions truncate, so 3.7 gives 3, while the string "3.7" gives null because toLongOrNull
    // accepts only whole numbers.
    return when (val value = arguments.getOrNull(0)) {
        is Int -> value.toLong()
        is Long -> value
        is Float -> value.toLong()
        is Double -> value.toLong()
        is String -> value.toLongOrNull()
        else -> null
    }
}
