/*
 * Computes the logarithm of the first argument in the base given by the second, as ln(x) /
 * ln(base). Each argument must be a Long or a Double, else IllegalStateException; the base is read
 * and checked before x. A base at or below zero, or exactly 1, leaves the result NaN rather than
 * throwing.
 */
package app.math.ops

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

fun logBase(args: List<Any?>): Double {
    val firstTypes = arrayOf(Any::class)
    for (type in firstTypes) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    val x = args.getOrNull(0)
    val secondTypes = arrayOf(Any::class)
    for (type in secondTypes) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    val y = args.getOrNull(1)
    val base: Double
    if (y is Long) {
        base = y.toDouble()
    } else if (y is Double) {
        base = y
    } else {
        throw IllegalStateException()
    }
    var result = Double.NaN
    if (x is Long) {
        val value = x.toDouble()
        if (!(base <= 0.0) && base != 1.0) {
            // Example: x = 8 and base = 2 give ln 8 / ln 2 = 3.0; x = 0 gives negative infinity.
            result = Math.log(value) / Math.log(base)
        }
    } else {
        if (x !is Double) {
            throw IllegalStateException()
        }
        if (!(base <= 0.0) && base != 1.0) {
            result = Math.log(x) / Math.log(base)
        }
    }
    return result
}
