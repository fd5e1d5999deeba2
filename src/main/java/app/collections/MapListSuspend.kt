/*
 * Applies a function value to each collection element and returns the results in input order,
 * after checking that argument 0 is a Collection and argument 1 a FunctionValue.
 */
package app.collections

import app.expression.FunctionValue
import app.expression.UnsupportedTypeException
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType
import util.wrap

suspend fun mapListSuspend(args: List<Any?>): List<Any?>  {
    arrayOf(Collection::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val list = args.getOrNull(0) as? Collection<*> ?: throwUnexpectedArgumentType(0, args.getOrNull(0), Collection::class)
    arrayOf(FunctionValue::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val function = args.getOrNull(1) as? FunctionValue ?: throwUnexpectedArgumentType(1, args.getOrNull(1), FunctionValue::class)
    // Each element goes through wrap before the call, rather than inside a list as in fold and
    // reduce.
    return list.map {
        function.function(it.wrap())
    }
}
