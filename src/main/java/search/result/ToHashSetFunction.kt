/*
 * Turns a list argument into a HashSet after checking its type, so duplicates collapse and order
 * is not kept; for example, [1, 1, 2] yields a set of 1 and 2.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

suspend fun ToHashSetFunction(items: List<Any?>): HashSet<Any?> {
    // Each argument type must be one the expression engine supports
    if (List::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(List::class)
    val first = items.getOrNull(0)
    if (first !is List<*>) ExpressionTypes.throwUnexpectedArgumentType(0, first, List::class)
    val list = first
    val collection: Collection<*> = list
    return HashSet(collection)
}
