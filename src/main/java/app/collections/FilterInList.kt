/*
 * Returns the first argument's collection as a new list sorted by a MultiComparator whose target
 * is the second argument's list, and leaves the input collection unchanged. The arguments are
 * checked in order, so a bad collection is reported before a bad list.
 */
package app.collections

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import app.sort.MultiComparator

val FilterInList: suspend (List<Any?>) -> Any? = { args ->
    // Only argument types known to the expression engine are accepted
    for (type in arrayOf(Collection::class)) {
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val collection = args.getOrNull(0)
    if (collection !is Collection<*>) ExpressionTypes.argumentTypeMismatch(0, collection, Collection::class)

    for (type in arrayOf(List::class)) {
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val offsets = args.getOrNull(1)
    if (offsets !is List<*>) ExpressionTypes.argumentTypeMismatch(1, offsets, List::class)

    val comparator = MultiComparator().also { it.target = offsets }

    collection.sortedWith(comparator)
}
