package app.collections

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

/**
 * Keys are returned as the map's own Set, not converted to a list.
 */
val MapKeys: suspend (List<Any?>) -> Any? = { args ->
    // Only argument types known to the expression engine are accepted
    for (type in arrayOf(Map::class)) {
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val map = args.getOrNull(0)
    if (map !is Map<*, *>) ExpressionTypes.argumentTypeMismatch(0, map, Map::class)

    map.keys
}
