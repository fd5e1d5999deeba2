/*
 * Lenient Double conversion: numbers widen, strings are parsed, and unparseable, missing or
 * other-typed input becomes null.
 */
package app.convert

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

@Throws(UnsupportedArgumentTypeException::class)
fun convertToNullableDouble(
    arguments: List<Any?>,
 ): Double? {
    val argumentTypes = arrayOf(Any::class)
    for (type in argumentTypes) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    // "1e3" gives 1000.0 and "x" gives null; a Boolean or a null argument also yields null rather
    // than throwing.
    return when (val value = arguments.getOrNull(0)) {
        is Int -> value.toDouble()
        is Long -> value.toDouble()
        is Float -> value.toDouble()
        is Double -> value
        is String -> value.toDoubleOrNull()
        else -> null
    }
}
