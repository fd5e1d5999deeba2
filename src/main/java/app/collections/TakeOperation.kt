/*
 * Takes a prefix of a string or collection, either a fixed count given as a Long or the leading
 * run of items for which a function value returns true. A second argument of any other type, or a
 * target that is neither a string nor a collection, is passed to argumentTypeError along with its
 * argument position.
 */
package app.collections

import app.expression.FunctionValue
import workflow.argumentTypeError
import workflow.asBoolean
import workflow.expectArgument

public suspend fun TakeOperation(arguments: List<Any?>): Any? {
    val target = arguments.expectArgument<Any>(0)
    val argument = arguments.expectArgument<Any>(1)
    when (target) {
        is String -> {
            if (argument is Long) {
                // Counts above Int.MAX_VALUE are clamped so that toInt cannot wrap to a negative
                // number.
                return target.take(argument.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
            }
            val predicate = argument as? FunctionValue ?: argumentTypeError(1, argument, null)
            for ((i, c) in target.withIndex()) {
                // Each character is passed to the predicate as a Char, and the first one that
                // fails ends the prefix; a digit test on "12a3" gives "12".
                if (!predicate.function(listOf(c)).asBoolean()) {
                    return target.substring(0, i)
                }
            }
            // Every character passed, so the whole string is returned.
            return target
        }
        is Collection<*> -> {
            if (argument is Long) {
                return target.take(argument.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
            }
            val predicate = argument as? FunctionValue ?: argumentTypeError(1, argument, null)
            val result = mutableListOf<Any?>()
            for (value in target) {
                if (predicate.function(listOf(value)).asBoolean()) {
                    result.add(value)
                } else {
                    // Stopping at the first failure keeps the result a prefix, unlike a filter.
                    break
                }
            }
            return result
        }
        else -> argumentTypeError(0, target, null)
    }
}
