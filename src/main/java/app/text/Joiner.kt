/*
 * Joins the list in argument 0 into one string, with the String in argument 1 placed between
 * elements. Each argument is checked against ExpressionTypes.supportedTypes and then by runtime
 * type before use.
 */
package app.text

import app.expression.ExpressionTypes
import app.expression.UnsupportedTypeException

/**
 * Joins the elements of a list into one string with a separator.
 */
public class Joiner {

    public operator fun invoke(args: List<Any?>): String {
        if (List::class !in ExpressionTypes.supportedTypes) throw UnsupportedTypeException(List::class)
        val arg1 = when (val it = args.getOrNull(0)) {
            is List<*> -> it
            else -> ExpressionTypes.throwUnexpectedArgumentType(0, it, List::class)
        }

        if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedTypeException(String::class)
        val arg2 = when (val it = args.getOrNull(1)) {
            is String -> it
            else -> ExpressionTypes.throwUnexpectedArgumentType(1, it, String::class)
        }
        // joinToString renders each element with toString, so null elements appear as "null". An
        // empty list gives an empty string, and a one-element list gives that element with no
        // separator.
        return arg1.joinToString(separator = arg2)
    }
}
