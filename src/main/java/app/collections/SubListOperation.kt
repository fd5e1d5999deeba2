/*
 * Returns a view of a list from start up to, but not including, end, with bounds past the list's
 * end trimmed to its size.
 */
package app.collections

import kotlin.math.min
import workflow.expectArgument

public suspend fun SubListOperation(arguments: List<Any?>): List<Any?> {
    val collection = arguments.expectArgument<List<Any?>>(0)
    val start = arguments.expectArgument<Long>(1)
    // For a five-element list, start 2 and end 10 give elements 2..4, while start 7 gives an empty
    // list.
    val end = arguments.expectArgument<Long>(2)
    // Both bounds are clamped to the list size
    return collection.subList(if (start > collection.size) collection.size else start.toInt(), min(collection.size.toLong(), end).toInt())
}
