/*
 * Rounds the first argument to a whole number: a Double goes through Math.rint and stays a Double,
 * a Long is returned unchanged, and any other Number type throws IllegalStateException.
 */
package app.math.ops

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

fun roundValue(args: List<Any?>): Any {
    val types = arrayOf(Number::class)
    for (type in types) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    val x = args.getOrNull(0)
    if (x !is Number) {
        ExpressionTypes.invalidArgument(0, x, Number::class)
    }
    checkNumbers(x)
    return if (x is Double) {
        // rint breaks ties toward the even neighbour, so 2.5 gives 2.0 and 3.5 gives 4.0.
        Math.rint(x.toDouble())
    } else if (x is Long) {
        x
    } else {
        throw IllegalStateException()
    }
}
