package search.result

import app.expression.ExpressionTypes
import app.expression.FunctionValue
import app.expression.UnsupportedArgumentTypeException

suspend fun FilterMapByKey(items: List<Any?>): Map<String, Any?> {
    // Each argument type must be one the expression engine supports
    if (Map::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(Map::class)
    val first = items.getOrNull(0)
    if (first !is Map<*, *>) ExpressionTypes.throwUnexpectedArgumentType(0, first, Map::class)
    // Only the map type is checked, not the key type. Non-String keys pass through the filter
    // unchanged.
    @Suppress("UNCHECKED_CAST")
    val map = first as Map<String, Any?>
    if (FunctionValue::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(FunctionValue::class)
    val second = items.getOrNull(1)
    if (second !is FunctionValue) ExpressionTypes.throwUnexpectedArgumentType(1, second, FunctionValue::class)
    val function = second
    // The function is called once per key, and its result is coerced with isTruthy. Kept entries
    // stay in the map's iteration order.
    return map.filterKeys { key ->
        ExpressionTypes.isTruthy(function.function(listOf(key)))
    }
}
