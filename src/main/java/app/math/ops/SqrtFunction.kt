/*
 * Square root over an argument list: checks that the first argument is Double or Long, and always
 * returns Double.
 */
package app.math.ops

import workflow.expectArgument as argument
import kotlin.math.sqrt

val SqrtFunction: suspend (List<Any?>) -> Any = { args ->
    val number = args.argument<Number>(0)
    MathFunctions.requireNumbers(number)
    sqrt(number.toDouble())
}
