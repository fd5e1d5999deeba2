/*
 * Keeps the collection elements for which a function value returns a truthy result; argument 0
 * must be a Collection and argument 1 a FunctionValue, each type first checked against
 * supportedTypes.
 */
package app.collections

import app.expression.FunctionValue
import app.expression.UnsupportedTypeException
import app.expression.isTruthy
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType
import util.wrap

suspend fun filterSuspend(args: List<Any?>): List<Any?>  {
    arrayOf(Collection::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val list = args.getOrNull(0) as? Collection<*> ?: throwUnexpectedArgumentType(0, args.getOrNull(0), Collection::class)
    arrayOf(FunctionValue::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val function = args.getOrNull(1) as? FunctionValue ?: throwUnexpectedArgumentType(1, args.getOrNull(1), FunctionValue::class)
    val result = mutableListOf<Any?>()
    list.forEach {
        // The function receives the wrapped element, but the original element is what goes into
        // the result, in input order.
        if (isTruthy(function.function(it.wrap()))) {
            result += it
        }
    }
    return result
}
