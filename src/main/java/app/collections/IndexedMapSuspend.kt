/*
 * Maps each collection element through a function value that also receives the element's
 * zero-based position, returning the results in input order.
 */
package app.collections

import app.expression.FunctionValue
import app.expression.UnsupportedTypeException
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType

suspend fun indexedMapSuspend(args: List<Any?>): List<Any?> {
    arrayOf(Collection::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val list = args.getOrNull(0) as? Collection<*> ?: throwUnexpectedArgumentType(0, args.getOrNull(0), Collection::class)
    arrayOf(FunctionValue::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val function = args.getOrNull(1) as? FunctionValue ?: throwUnexpectedArgumentType(1, args.getOrNull(1), FunctionValue::class)
    // Each call gets a two-item list of the index as a Long and the element, so [a, b] yields
    // calls with [0L, a] then [1L, b].
    return list.mapIndexed { index, item ->
        function.function(listOf(index.toLong(), item))
    }
}
