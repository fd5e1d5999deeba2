/*
 * Returns the absolute value of the first argument in the same type, Double or Long, after
 * checking that Number is a supported type and that the argument is a Number; any other Number,
 * such as an Int, throws IllegalStateException.
 */
package app.math.ops

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

fun absValue(args: List<Any?>): Any {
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
        Math.abs(x.toDouble())
    } else if (x is Long) {
        // Long.MIN_VALUE comes back unchanged and still negative, because its magnitude does not
        // fit in a Long.
        Math.abs(x.toLong())
    } else {
        throw IllegalStateException()
    }
}
