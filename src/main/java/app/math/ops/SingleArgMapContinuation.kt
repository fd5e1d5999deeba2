/*
 * Checks that the first argument is a Number, passes it to checkNumbers, widens it to Double and
 * applies the given one-argument function, so an Int 3 reaches the function as 3.0.
 */
package app.math.ops

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException
import kotlin.reflect.KFunction1

fun singleArgMap(args: List<Any?>, function: KFunction1<Double, Double>): Double {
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
    return function(x.toDouble())
}
