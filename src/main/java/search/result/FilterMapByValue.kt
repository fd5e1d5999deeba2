package search.result

import app.expression.ExpressionTypes
import app.expression.FunctionValue
import app.expression.UnsupportedArgumentTypeException

suspend fun FilterMapByValue(items: List<Any?>): Map<Any?, Any?> {
    // Each argument type must be one the expression engine supports
    if (Map::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(Map::class)
    val first = items.getOrNull(0)
    if (first !is Map<*, *>) ExpressionTypes.throwUnexpectedArgumentType(0, first, Map::class)
    val map = first
    if (FunctionValue::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(FunctionValue::class)
    val second = items.getOrNull(1)
    if (second !is FunctionValue) ExpressionTypes.throwUnexpectedArgumentType(1, second, FunctionValue::class)
    val function = second
    // The function is called once per value, and its result is coerced with isTruthy. Keys of any
    // type are kept in iteration order.
    return map.filterValues { value ->
        ExpressionTypes.isTruthy(function.function(listOf(value)))
    }
}
