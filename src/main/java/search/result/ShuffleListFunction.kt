/*
 * Expression function returning a randomly reordered copy of a collection argument.
 */
package search.result

import app.expression.UnsupportedArgumentTypeException
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType

class ShuffleListFunction(private val arguments: List<Any?>) {
    fun invoke(): List<Any?> {
        for (type in arrayOf(Collection::class)) {
            if (type !in supportedTypes) {
                throw UnsupportedArgumentTypeException(type)
            }
        }
        val argument0 = arguments.getOrNull(0)
        if (argument0 !is Collection<*>) {
            throwUnexpectedArgumentType(0, argument0, Collection::class)
        }
        // The elements are copied into a new mutable list before shuffling, so the argument keeps
        // its order. An empty collection yields an empty list.
        return argument0.toMutableList().apply {
            shuffle()
        }
    }
}
