/*
 * Reduces a collection left to right with a function value, starting from the first element, so
 * the collection must not be empty.
 */
package app.collections

import app.expression.FunctionValue
import app.expression.UnsupportedTypeException
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType

suspend fun reduceSuspend(args: List<Any?>): Any? {
    arrayOf(Collection::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val list = args.getOrNull(0) as? Collection<*> ?: throwUnexpectedArgumentType(0, args.getOrNull(0), Collection::class)
    arrayOf(FunctionValue::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val function = args.getOrNull(1) as? FunctionValue ?: throwUnexpectedArgumentType(1, args.getOrNull(1), FunctionValue::class)
    val iterator = list.iterator()
    // An empty collection throws UnsupportedOperationException, and a single element is returned
    // without calling the function.
    var current = if (iterator.hasNext()) {
        iterator.next()
    } else {
        throw UnsupportedOperationException("Empty collection can't be reduced.")
    }

    while (iterator.hasNext()) {
        // For [a, b, c] the calls see [a, b] and then [that result, c].
        current = function.function(listOf(current, iterator.next()))
    }
    return current
}
