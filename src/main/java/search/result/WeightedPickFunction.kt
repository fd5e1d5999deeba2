/*
 * Expression function that picks one value at random from a list of weight/value pairs, with each
 * pair's chance proportional to its weight. It builds running totals of the weights, draws a
 * number below the grand total, and binary-searches the totals for the pair whose range holds that
 * number.
 */
package search.result

import app.expression.UnsupportedArgumentTypeException
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType
import java.util.Collections
import kotlin.random.Random

class WeightedPickFunction(private val arguments: List<Any?>) {
    fun invoke(): Any? {
        for (type in arrayOf(List::class)) {
            if (type !in supportedTypes) {
                throw UnsupportedArgumentTypeException(type)
            }
        }
        val argument0 = arguments.getOrNull(0)
        if (argument0 !is List<*>) {
            throwUnexpectedArgumentType(0, argument0, List::class)
        }
        @Suppress("UNCHECKED_CAST")
        val items = argument0 as List<List<Any?>>
        var totalWeight = 0.0
        // Running totals of the weights, used to map a random number to an item
        val prefixSums = buildList {
            for (item in items) {
                for (type in arrayOf(Double::class)) {
                    if (type !in supportedTypes) {
                        throw UnsupportedArgumentTypeException(type)
                    }
                }
                val weight = item.getOrNull(0)
                if (weight !is Double) {
                    throwUnexpectedArgumentType(0, weight, Double::class)
                }
                totalWeight += weight
                add(totalWeight)
            }
        }
        // Draws r in [0, totalWeight); an empty list or a total of zero or less makes nextDouble
        // throw.
        val r = Random.nextDouble(totalWeight)
        var index = Collections.binarySearch(prefixSums, r)
        if (index < 0) {
            // A negative result encodes the insertion point. For example, weights 1.0, 2.0 and 3.0
            // give totals [1.0, 3.0, 6.0]; for r = 2.5 binarySearch returns -2, which maps to
            // index 1, the second pair.
            index = -index - 1
        }
        // Because r stays below the last total, the insertion point normally falls inside the
        // list, and the last pair serves as the fallback for any index past the end.
        return if (index in 0 until prefixSums.size) {
            val item = items[index]
            for (type in arrayOf(Any::class)) {
                if (type !in supportedTypes) {
                    throw UnsupportedArgumentTypeException(type)
                }
            }
            // Returns the pair's second element, or null when the pair holds only a weight.
            item.getOrNull(1)
        } else {
            val item = items.last()
            for (type in arrayOf(Any::class)) {
                if (type !in supportedTypes) {
                    throw UnsupportedArgumentTypeException(type)
                }
            }
            item.getOrNull(1)
        }
    }
}
