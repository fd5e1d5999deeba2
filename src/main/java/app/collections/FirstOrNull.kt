/*
 * Returns the first element that matches an optional predicate, or just the first element when no
 * predicate is given, and null if nothing qualifies.
 */
package app.collections

import app.expression.FunctionValue
import workflow.asBoolean
import workflow.expectArgument

public suspend fun FirstOrNull(arguments: List<Any?>): Any? {
    val collection = arguments.expectArgument<Collection<*>>(0)
    val predicate = arguments.expectArgument<FunctionValue?>(1)
    if (predicate == null) {
        // A matching null element also yields null, so it looks the same as no match.
        return collection.firstOrNull()
    }
    for (value in collection) {
        if (predicate.function(listOf(value)).asBoolean()) {
            return value
        }
    }
    return null
}
