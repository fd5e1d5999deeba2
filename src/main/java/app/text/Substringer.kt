/*
 * Returns part of the String in argument 0, starting at the Long start index in argument 1 and
 * ending at the optional Long end index in argument 2. Both indexes are converted to Int for
 * String.substring.
 */
package app.text

import app.expression.ExpressionTypes
import app.expression.UnsupportedTypeException

/**
 * Gets a substring of a string based on provided indexes.
 */
public class Substringer {

    public operator fun invoke(args: List<Any?>): String {
        if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedTypeException(String::class)
        val arg1 = when (val it = args.getOrNull(0)) {
            is String -> it
            else -> ExpressionTypes.throwUnexpectedArgumentType(0, it, String::class)
        }

        if (Long::class !in ExpressionTypes.supportedTypes) throw UnsupportedTypeException(Long::class)
        val arg2 = when (val it = args.getOrNull(1)) {
            is Long -> it
            else -> ExpressionTypes.throwUnexpectedArgumentType(1, it, Long::class)
        }

        if (Long::class !in ExpressionTypes.supportedTypes) throw UnsupportedTypeException(Long::class)
        // The nullable check accepts a null or absent third argument, because getOrNull returns
        // null past the end of the list. That null means "up to the end of the string".
        val arg3 = when (val it = args.getOrNull(2)) {
            is Long? -> it
            else -> ExpressionTypes.throwUnexpectedArgumentType(2, it, Long::class)
        }

        // For example, "kotlin" with 1 and 3 gives "ot", and with 1 and no end gives "otlin".
        // Indexes outside 0..length, or a start greater than the end, make substring throw
        // IndexOutOfBoundsException.
        return arg1.substring(arg2.toInt(), arg3?.toInt() ?: arg1.length)
    }
}
