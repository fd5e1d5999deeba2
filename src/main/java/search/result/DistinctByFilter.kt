/*
 * Removes duplicates from a list by a key that the callback computes for each item, keeping the
 * first item for each key in the original order.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.FunctionValue
import starter.ActivityStarter.argumentsOf

class DistinctByFilter(override val arguments: List<Any?>) : BaseDistinctFilter {

    override suspend fun invoke(): Any? {
        ExpressionTypes.checkArgumentType(0, arguments, List::class)
        val list = arguments[0] as List<Any?>
        ExpressionTypes.checkArgumentType(1, arguments, FunctionValue::class)
        val func = arguments[1] as FunctionValue
        val seenKeys = mutableSetOf<Any?>()
        val result = mutableListOf<Any?>()
        for (item in list) {
            val key = func.function.invoke(argumentsOf(item))
            // The callback runs for every item, duplicates included, and a null key counts as one
            // key; for example, [a, A, b] with a lowercasing key gives [a, b].
            if (!seenKeys.contains(key)) {
                seenKeys.add(key)
                result.add(item)
            }
        }
        return result
    }
}
