/*
 * Orders the elements of the first argument's collection by the result of calling the second
 * argument's FunctionValue on each one, and returns only the elements. The elements become HashMap
 * keys, so equal elements appear once in the output, keyed to the result of their last evaluation.
 */
package app.collections

import starter.ActivityStarter
import app.expression.ExpressionTypes
import app.expression.FunctionValue
import app.expression.UnsupportedArgumentTypeException

val MapEntryKeysFilter: suspend (List<Any?>) -> Any? = { args ->
    // Only argument types known to the expression engine are accepted
    for (type in arrayOf(Collection::class)) {
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val map = args.getOrNull(0)
    if (map !is Collection<*>) ExpressionTypes.argumentTypeMismatch(0, map, Collection::class)

    for (type in arrayOf(FunctionValue::class)) {
        // The filter must be a FunctionValue so that its function can be called on each element
        // below.
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val filter = args.getOrNull(1)
    if (filter !is FunctionValue) ExpressionTypes.argumentTypeMismatch(1, filter, FunctionValue::class)

    val entryFilterValues = map.associateWithTo(HashMap()) { filter.function(ActivityStarter.argumentsOf(it)).cacheable() }

    entryFilterValues
        .entries
        .sortedWith(compareBy { it.value })
        .map { it.key }
}
