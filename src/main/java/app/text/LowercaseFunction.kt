/*
 * Returns the single string argument lowercased with Kotlin's locale-invariant lowercase,
 * reporting a missing or non-string argument through throwUnexpectedArgumentType.
 */
package app.text

import app.expression.UnsupportedArgumentTypeException
import app.expression.ExpressionTypes
import app.expression.throwUnexpectedArgumentType

public suspend fun lowercaseFunction(arguments: List<Any?>): Any? {
    // Argument types must be registered as supported.
    if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(String::class)
    val text = arguments.getOrNull(0) as? String
        ?: throwUnexpectedArgumentType(0, arguments.getOrNull(0), String::class)

    return text.lowercase()
}
