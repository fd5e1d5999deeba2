/*
 * Expression function returning a random double, bounded by an optional first argument.
 */
package search.result

import app.expression.UnsupportedArgumentTypeException
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType
import kotlin.random.Random

class RandomDoubleFunction(private val arguments: List<Any?>) {
    fun invoke(): Double {
        for (type in arrayOf(Double::class)) {
            if (type !in supportedTypes) {
                throw UnsupportedArgumentTypeException(type)
            }
        }
        val argument0 = arguments.getOrNull(0)
        if (argument0 != null && argument0 !is Double) {
            throwUnexpectedArgumentType(0, argument0, Double::class)
        }
        // With a bound b the result lies in [0, b), and Random.nextDouble throws if b is not
        // positive; with no argument it lies in [0, 1).
        return (argument0 as Double?)?.let { Random.nextDouble(it) } ?: Random.nextDouble()
    }
}
