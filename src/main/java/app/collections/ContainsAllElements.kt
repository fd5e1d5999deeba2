/*
 * Checks whether the first argument, a collection, holds every element of the second collection,
 * and returns a Boolean. Each argument's type is checked against the engine's supported types
 * before it is read, and a missing argument arrives as null, which fails its type check.
 */
package app.collections

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

val ContainsAllElements: suspend (List<Any?>) -> Any? = { args ->
    // Only argument types known to the expression engine are accepted
    for (type in arrayOf(Collection::class)) {
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val collection = args.getOrNull(0)
    if (collection !is Collection<*>) ExpressionTypes.argumentTypeMismatch(0, collection, Collection::class)

    for (type in arrayOf(Collection::class)) {
        // An empty second collection always gives true from containsAll.
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val elements = args.getOrNull(1)
    if (elements !is Collection<*>) ExpressionTypes.argumentTypeMismatch(1, elements, Collection::class)

    collection.containsAll(elements)
}
