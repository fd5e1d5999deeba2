/*
 * Converts the first argument to Double after confirming Any is a supported type; numbers widen
 * and strings are parsed.
 */
package app.convert

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

@Throws(UnsupportedArgumentTypeException::class)
fun convertToDouble(
    arguments: List<Any?>,
 ): Double {
    val argumentTypes = arrayOf(Any::class)
    for (type in argumentTypes) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    return when (val value = arguments.getOrNull(0)) {
        is Int -> value.toDouble()
        is Long -> value.toDouble()
        is Float -> value.toDouble()
        is Double -> value
        is String -> value.toDouble()
        else -> throw IllegalStateException()
    }
}
