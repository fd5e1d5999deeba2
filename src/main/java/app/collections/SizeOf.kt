/*
 * Returns the length of a string, or the entry count of a collection or map, as a Long.
 */
package app.collections

import workflow.expectArgument

public suspend fun SizeOf(arguments: List<Any?>): Long {
    val collection = arguments.expectArgument<Any?>(0)
    // Map is not a Collection, so it needs its own branch; null and any other type throw.
    val size = when (collection) {
        is String -> collection.length
        is Collection<*> -> collection.size
        is Map<*, *> -> collection.size
        else -> throw IllegalStateException()
    }
    return size.toLong()
}
