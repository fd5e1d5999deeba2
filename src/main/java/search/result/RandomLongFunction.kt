/*
 * Expression function returning a random long, optionally bounded by its first argument.
 */
package search.result

import app.expression.UnsupportedArgumentTypeException
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType
import kotlin.random.Random

class RandomLongFunction(private val arguments: List<Any?>) {
    fun invoke(): Long {
        for (type in arrayOf(Long::class)) {
            if (type !in supportedTypes) {
                throw UnsupportedArgumentTypeException(type)
            }
        }
        val argument0 = arguments.getOrNull(0)
        if (argument0 != null && argument0 !is Long) {
            throwUnexpectedArgumentType(0, argument0, Long::class)
        }
        // With a bound n the result lies in [0, n), so 10 gives 0 through 9, and a non-positive
        // bound makes Random.nextLong throw; without a bound any Long can come back.
        return (argument0 as Long?)?.let { Random.nextLong(it) } ?: Random.nextLong()
    }
}
