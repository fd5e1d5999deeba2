/*
 * Returns the last element that matches an optional predicate, or simply the last element when
 * none is given, and null if nothing matches.
 */
package app.collections

import app.expression.FunctionValue
import workflow.asBoolean
import workflow.expectArgument

public suspend fun LastOrNull(arguments: List<Any?>): Any? {
    val collection = arguments.expectArgument<Collection<*>>(0)
    val predicate = arguments.expectArgument<FunctionValue?>(1)
    if (predicate == null) {
        return collection.lastOrNull()
    }
    var found: Any? = null
    // Because it scans forward and overwrites found, the predicate runs on every element, not just
    // until a match.
    for (value in collection) {
        if (predicate.function(listOf(value)).asBoolean()) {
            found = value
        }
    }
    return found
}
