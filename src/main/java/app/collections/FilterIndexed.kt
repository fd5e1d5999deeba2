/*
 * Keeps, in order, the elements of a collection for which a function value returns true, calling
 * it with each element's zero-based index and the element.
 */
package app.collections

import app.expression.FunctionValue
import workflow.asBoolean
import workflow.expectArgument

public suspend fun FilterIndexed(arguments: List<Any?>): List<Any?> {
    val collection = arguments.expectArgument<Collection<*>>(0)
    val predicate = arguments.expectArgument<FunctionValue>(1)
    val result = mutableListOf<Any?>()
    for ((index, value) in collection.withIndex()) {
        // The index is widened to Long, so the second element is checked with listOf(1L, value).
        if (predicate.function(listOf(index.toLong(), value)).asBoolean()) {
            result.add(value)
        }
    }
    return result
}
