/*
 * Returns a Boolean telling whether the first string argument ends with the second, comparing
 * case-sensitively.
 */
package app.text

import app.expression.UnsupportedArgumentTypeException
import app.expression.ExpressionTypes
import app.expression.throwUnexpectedArgumentType

public suspend fun endsWithFunction(arguments: List<Any?>): Any? {
    // Argument types must be registered as supported.
    if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(String::class)
    // The second argument is read only once the first is a String, so a bad first argument is
    // reported first.
    return when (val text = arguments.getOrNull(0)) {
        is String -> {
            if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(String::class)
            when (val suffix = arguments.getOrNull(1)) {
                is String ->
                    text.endsWith(suffix, ignoreCase = false)

                else -> throwUnexpectedArgumentType(1, suffix, String::class)
            }
        }
        else -> throwUnexpectedArgumentType(0, text, String::class)
    }
}
