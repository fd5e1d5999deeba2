/*
 * Removes the last count characters from the string argument after checking that String and Long
 * are supported types and that both arguments have them.
 */
package app.text

import app.expression.UnsupportedArgumentTypeException
import app.expression.ExpressionTypes
import app.expression.throwUnexpectedArgumentType

public suspend fun dropLastFunction(arguments: List<Any?>): Any? {
    // Argument types must be registered as supported.
    if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(String::class)
    val text = arguments.getOrNull(0) as? String
        ?: throwUnexpectedArgumentType(0, arguments.getOrNull(0), String::class)

    if (Long::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(Long::class)
    val count = arguments.getOrNull(1) as? Long
        ?: throwUnexpectedArgumentType(1, arguments.getOrNull(1), Long::class)

    // The count is narrowed with toInt. dropLast throws on a negative count, and a count past the
    // length gives an empty string.
    return text.dropLast(count.toInt())
}
