package app.text

import app.expression.ExpressionTypes
import app.expression.UnsupportedTypeException

/**
 * Splits a string into a list of substrings using given delimiters.
 */
public class Splitter {
    private var delimiter = ""

    constructor()

    /** The settings extras reader's form: [split] cuts around [delimiter]. */
    constructor(delimiter: String) {
        this.delimiter = delimiter
    }

    /** Splits [input] around the delimiter; a [limit] of 0 keeps every piece. */
    fun split(limit: Int, input: CharSequence): List<String> = input.split(delimiter, limit = limit)

    public operator fun invoke(args: List<Any?>): Any {
        if (String::class !in ExpressionTypes.supportedTypes) throw UnsupportedTypeException(String::class)
        val arg1 = when (val it = args.getOrNull(0)) {
            is String -> it
            else -> ExpressionTypes.throwUnexpectedArgumentType(0, it, String::class)
        }

        if (List::class !in ExpressionTypes.supportedTypes) throw UnsupportedTypeException(List::class)
        val arg2 = when(val it = args.getOrNull(1)) {
            is List<*> -> it
            else -> ExpressionTypes.throwUnexpectedArgumentType(1, it, List::class)
        }

        // Each list element acts as a delimiter, and adjacent delimiters yield empty entries. For
        // example, "a,,b;c" with [",", ";"] gives [a, "", b, c].
        return arg1.split(*(arg2 as List<String>).toTypedArray())
    }
}
