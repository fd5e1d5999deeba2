/*
 * Reports whether the first argument, a Map, holds the second argument among its values.
 */
package app.collections

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

val MapContainsValue: suspend (List<Any?>) -> Any? = { args ->
    // Only argument types known to the expression engine are accepted
    for (type in arrayOf(Map::class)) {
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val map = args.getOrNull(0)
    if (map !is Map<*, *>) ExpressionTypes.argumentTypeMismatch(0, map, Map::class)

    for (type in arrayOf(Any::class)) {
        // Any value, null included, is accepted as the element, so a missing second argument
        // searches the map for a null value.
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val element = args.getOrNull(1)

    map.containsValue(element)
}
