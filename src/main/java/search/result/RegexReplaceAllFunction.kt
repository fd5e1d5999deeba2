/*
 * Replaces every match of a regex in an input string; the arguments are pattern, input,
 * replacement and an optional RegexOption name.
 */
package search.result

import app.expression.ExpressionTypes
import java.util.regex.Pattern

class RegexReplaceAllFunction(override val arguments: List<Any?>) : BaseRegexFunction {

    override fun invoke(): String {
        ExpressionTypes.checkArgumentType(0, arguments, String::class)
        val pattern = arguments[0] as String
        ExpressionTypes.checkArgumentType(1, arguments, String::class)
        val input = arguments[1] as String
        ExpressionTypes.checkArgumentType(2, arguments, String::class)
        val replacement = arguments[2] as String
        ExpressionTypes.checkArgumentType(3, arguments, String::class, isNullable = true)
        // getOrNull lets the fourth argument be left out entirely, which selects the IGNORE_CASE
        // default below.
        val optionString = arguments.getOrNull(3) as String?
        // Unknown option names fall back to IGNORE_CASE
        val options = optionString?.let { FunctionRegistry.getEnumValueOrNull<RegexOption>(it) } ?: RegexOption.IGNORE_CASE
        // Case-insensitive matching also folds Unicode letters
        val flags = if (options.value and Pattern.CASE_INSENSITIVE != 0) {
            // For example, IGNORE_CASE gains UNICODE_CASE so that É matches é, while an option
            // such as MULTILINE passes through unchanged.
            options.value or
                (Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        } else {
            options.value
        }
        // Only one option applies per call; replaceAll uses Java replacement syntax, where $1
        // inserts group 1, and a bad pattern throws PatternSyntaxException.
        return Pattern.compile(pattern, flags).matcher(input).replaceAll(replacement)
    }
}
