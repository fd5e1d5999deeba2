/*
 * Calls an expression function once per list element, in order, for its side effects, after
 * checking both argument types; the function's results are discarded.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.FunctionValue
import app.expression.UnsupportedArgumentTypeException

suspend fun ForEachSender(items: List<Any?>): Unit? {
    // Each argument type must be one the expression engine supports
    if (List::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(List::class)
    val first = items.getOrNull(0)
    // The nullable test lets a null list through, so the call returns null without invoking the
    // function.
    if (first !is List<*>?) ExpressionTypes.throwUnexpectedArgumentType(0, first, List::class)
    val list = first
    if (FunctionValue::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(FunctionValue::class)
    val second = items.getOrNull(1)
    if (second !is FunctionValue) ExpressionTypes.throwUnexpectedArgumentType(1, second, FunctionValue::class)
    val function = second
    if (list == null) return null
    for (item in list) function.function(listOf(item))
    return Unit
}
