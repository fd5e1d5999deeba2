/*
 * Replaces, in the String from argument 0, every occurrence of argument 1 with argument 2. Each
 * argument is validated in order, so the first missing or mistyped one stops the call through
 * ExpressionTypes.throwUnexpectedArgumentType.
 */
package app.text

import app.expression.ExpressionTypes
import app.expression.UnsupportedTypeException

/**
 * Replaces all occurrences of a substring in a string with another substring.
 */
public class Replacer {

    public operator fun invoke(args: List<Any?>): String {
        if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedTypeException(String::class)
        val arg1 = when (val it = args.getOrNull(0)) {
            is String -> it
            else -> ExpressionTypes.throwUnexpectedArgumentType(0, it, String::class)
        }

        if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedTypeException(String::class)
        val arg2 = when (val it = args.getOrNull(1)) {
            is String -> it
            else -> ExpressionTypes.throwUnexpectedArgumentType(1, it, String::class)
        }

        if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedTypeException(String::class)
        val arg3 = when (val it = args.getOrNull(2)) {
            is String -> it
            else -> ExpressionTypes.throwUnexpectedArgumentType(2, it, String::class)
        }

        // Matching is case-sensitive: replacing "a" with "b" in "Aa" gives "Ab". An empty search
        // string matches at every position, so "ab" with "" and "-" gives "-a-b-".
        return arg1.replace(arg2, arg3, ignoreCase = false)
    }
}
