/*
 * Returns the natural logarithm of the first argument, which must be a Long or Double, else
 * IllegalStateException; zero gives negative infinity, a negative value gives NaN, and
 * checkNumbers is not called.
 */
package app.math.ops

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

fun logValue(args: List<Any?>): Double {
    val types = arrayOf(Any::class)
    for (type in types) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    val x = args.getOrNull(0)
    return if (x is Long) {
        Math.log(x.toDouble())
    } else if (x is Double) {
        Math.log(x)
    } else {
        throw IllegalStateException()
    }
}
