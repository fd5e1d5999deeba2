package app.collections

import workflow.expectArgument

/**
 * Shallow copy into a HashMap; the source's iteration order is not kept.
 */
public suspend fun CopyMap(arguments: List<Any?>): HashMap<Any?, Any?> {
    val sourceMap = arguments.expectArgument<Map<Any?, Any?>>(0)

    // Create a new HashMap and copy all entries
    return HashMap(sourceMap)
}
