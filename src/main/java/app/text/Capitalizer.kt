/*
 * Returns the String from argument 0 with its first character uppercased when that character is
 * lowercase, and returns an empty string unchanged. A missing or non-String argument is passed to
 * ExpressionTypes.throwUnexpectedArgumentType.
 */
package app.text

import app.expression.ExpressionTypes
import app.expression.UnsupportedTypeException

/**
 * Uppercases the first character of a string.
 */
public class Capitalizer {

    public operator fun invoke(args: List<Any?>): String {
        if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedTypeException(String::class)
        val arg1 = when (val it = args.getOrNull(0)) {
            is String -> it
            else -> ExpressionTypes.throwUnexpectedArgumentType(0, it, String::class)
        }

        return if (arg1.isNotEmpty()) buildString {
            val firstChar = arg1[0]
            // uppercase() returns a String because some characters uppercase to more than one
            // character.
            append(if (firstChar.isLowerCase()) firstChar.uppercase() else firstChar.toString())
            append(arg1.substring(1))
        } else arg1
    }
}
