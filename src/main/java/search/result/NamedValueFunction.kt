/*
 * Expression function that turns an optional string into search text through TextNormalizer, with
 * a second argument used as a boolean flag.
 */
package search.result

import app.expression.UnsupportedArgumentTypeException
import app.expression.isTruthy
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType
import app.text2.TextNormalizer

class NamedValueFunction(private val arguments: List<Any?>) {
    fun invoke(): Any? {
        for (type in arrayOf(String::class)) {
            if (type !in supportedTypes) {
                throw UnsupportedArgumentTypeException(type)
            }
        }
        // A missing or null first argument passes through as null; any other non-string value is
        // rejected.
        val argument0 = arguments.getOrNull(0)
        if (argument0 != null && argument0 !is String) {
            throwUnexpectedArgumentType(0, argument0, String::class)
        }
        val searchNormalized = argument0 as String?
        for (type in arrayOf(Any::class)) {
            if (type !in supportedTypes) {
                throw UnsupportedArgumentTypeException(type)
            }
        }
        val argument1 = (arguments.getOrNull(1))
        // The flag is the truthiness of the second argument, and it defaults to true when that
        // argument is missing or null.
        val argument1Normalized = argument1?.isTruthy() ?: true
        return TextNormalizer.toSearchText(searchNormalized, argument1Normalized)
    }
}
