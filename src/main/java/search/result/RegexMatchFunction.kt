/*
 * Expression function testing whether a whole input string matches a regular expression, with an
 * optional option name. It checks each argument position, turns a Kotlin RegexOption into
 * java.util.regex flags, and compiles the pattern on every call.
 */
package search.result

import app.expression.UnsupportedArgumentTypeException
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType
import java.util.regex.Pattern

class RegexMatchFunction(private val arguments: List<Any?>) {
    fun invoke(): Boolean {
        for (type in arrayOf(String::class)) {
            if (type !in supportedTypes) {
                throw UnsupportedArgumentTypeException(type)
            }
        }
        // Unlike the optional third argument, the pattern and the input are required, so a null or
        // missing value fails the string check.
        val exp = arguments.getOrNull(0)
        if (exp !is String) {
            throwUnexpectedArgumentType(0, exp, String::class)
        }
        for (type in arrayOf(String::class)) {
            if (type !in supportedTypes) {
                throw UnsupportedArgumentTypeException(type)
            }
        }
        val input = arguments.getOrNull(1)
        if (input !is String) {
            throwUnexpectedArgumentType(1, input, String::class)
        }
        for (type in arrayOf(String::class)) {
            if (type !in supportedTypes) {
                throw UnsupportedArgumentTypeException(type)
            }
        }
        val argument2 = arguments.getOrNull(2)
        if (argument2 != null && argument2 !is String) {
            throwUnexpectedArgumentType(2, argument2, String::class)
        }
        val options = argument2 as String?
        val ignoreCase = options?.let { _options ->
            val safe: RegexOption? = try { RegexOption.valueOf(_options) } catch (e: Exception) { null }
            safe
        } ?: RegexOption.IGNORE_CASE
        // RegexOption.value holds the corresponding java.util.regex.Pattern flag bits.
        var patternOptions = ignoreCase.value
        if ((patternOptions and Pattern.CASE_INSENSITIVE) != 0) {
            // Case-insensitive matching also folds the case of characters outside the ASCII set.
            patternOptions = patternOptions or Pattern.UNICODE_CASE
        }
        val pattern = java.util.regex.Pattern
            .compile(exp, patternOptions)
        val matcher = pattern.matcher(input)
        // matches() requires the entire input to fit the pattern, so the pattern "ab" does not
        // match the input "abc".
        return matcher.matches()
    }
}
