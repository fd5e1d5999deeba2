package app.collections

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

/**
 * Values may repeat, so they are copied into a List that keeps every duplicate.
 */
val MapValues: suspend (List<Any?>) -> Any? = { args ->
    // Only argument types known to the expression engine are accepted
    for (type in arrayOf(Map::class)) {
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val map = args.getOrNull(0)
    if (map !is Map<*, *>) ExpressionTypes.argumentTypeMismatch(0, map, Map::class)

    map.values.toList()
}
