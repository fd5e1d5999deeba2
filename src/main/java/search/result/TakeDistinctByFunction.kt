package search.result

import app.expression.ExpressionTypes
import app.expression.FunctionValue
import starter.ActivityStarter.argumentsOf

/**
 * Keeps the first item for each key the function gives, in list order, up to count items.
 */
suspend fun TakeDistinctByFunction(arguments: List<Any?>): List<Any?> {
    ExpressionTypes.checkArgumentType(0, arguments, List::class)
    val list = arguments[0] as List<Any?>
    ExpressionTypes.checkArgumentType(1, arguments, FunctionValue::class)
    val func = arguments[1] as FunctionValue
    ExpressionTypes.checkArgumentType(2, arguments, Number::class)
    val count = (arguments[2] as Number).toInt()
    val seenKeys = mutableSetOf<Any?>()
    val result = mutableListOf<Any?>()
    for (item in list) {
        if (result.size >= count) break
        if (seenKeys.add(func.function.invoke(argumentsOf(item)))) {
            result.add(item)
        }
    }
    return result
}
