/*
 * Validates two numeric arguments and applies a two-argument Double function to them. The first
 * argument's type check and validation both finish before the second argument's, so when both
 * arguments are bad the error reports index 0. Both values are widened to Double, so a Long above
 * 2^53 loses precision.
 */
package app.math.ops

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import kotlin.reflect.KFunction2

fun dualArgMap(args: List<Any?>, function: KFunction2<Double, Double, Double>): Double {
    val firstTypes = arrayOf(Number::class)
    for (type in firstTypes) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    val x = args.getOrNull(0)
    if (x !is Number) {
        ExpressionTypes.invalidArgument(0, x, Number::class)
    }
    val secondTypes = arrayOf(Number::class)
    for (type in secondTypes) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    val y = args.getOrNull(1)
    if (y !is Number) {
        ExpressionTypes.invalidArgument(1, y, Number::class)
    }
    checkNumbers(x, y)
    return function(x.toDouble(), y.toDouble())
}
