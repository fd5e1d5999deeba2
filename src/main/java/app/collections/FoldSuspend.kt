/*
 * Folds a collection left to right from a starting accumulator taken from argument 1, which may be
 * any value and is null when absent; an empty collection returns that accumulator unchanged.
 */
package app.collections

import app.expression.FunctionValue
import app.expression.UnsupportedTypeException
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType

suspend fun foldSuspend(args: List<Any?>): Any? {
    arrayOf(Collection::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val list = args.getOrNull(0) as? Collection<*> ?: throwUnexpectedArgumentType(0, args.getOrNull(0), Collection::class)
    arrayOf(Any::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    var accumulator: Any? = args.getOrNull(1)
    arrayOf(FunctionValue::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val function = args.getOrNull(2) as? FunctionValue ?: throwUnexpectedArgumentType(2, args.getOrNull(2), FunctionValue::class)

    val iterator = list.iterator()
    while (iterator.hasNext()) {
        val current = iterator.next()
        // The pair is passed unwrapped as a two-item list; for [1, 2] starting from 0 with an
        // adding function, the calls see [0, 1] then [1, 2], giving 3.
        val pairArr = listOf(accumulator, current)
        accumulator = function.function(pairArr)
    }
    return accumulator
}
