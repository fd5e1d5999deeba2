/*
 * Maps each list item through the callback and drops null results, so the output can be shorter
 * than the input.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.FunctionValue
import starter.ActivityStarter.argumentsOf

class FilterNotNullMapper(override val arguments: List<Any?>) : BaseFilterNotNullMapFilter {

    override suspend fun invoke(): Any {
        ExpressionTypes.checkArgumentType(0, arguments, List::class)
        val list = arguments[0] as List<Any>
        ExpressionTypes.checkArgumentType(1, arguments, FunctionValue::class)
        val mapper = arguments[1] as FunctionValue
        // For example, [1, 2, 3] with a callback that returns null for 2 yields a two-item list
        // that keeps the mapped values of 1 and 3 in order.
        val result = mutableListOf<Any>()
        list.forEach {
            // If the map returns null, then filterNotNull!!
            mapper.function.invoke(argumentsOf(it))?.let { mapped ->
                result.add(mapped)
            }
        }
        return result
    }
}
