/*
 * Maps each collection element through a function value and joins the returned lists into one,
 * after the same supportedTypes and argument checks as the other collection builtins.
 */
package app.collections

import app.expression.FunctionValue
import app.expression.UnsupportedTypeException
import app.expression.supportedTypes
import app.expression.throwUnexpectedArgumentType
import util.wrap

suspend fun flatMapSuspend(args: List<Any?>): List<Any?>  {
    arrayOf(Collection::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val list = args.getOrNull(0) as? Collection<*> ?: throwUnexpectedArgumentType(0, args.getOrNull(0), Collection::class)
    arrayOf(FunctionValue::class).forEach { if (it !in supportedTypes) throw UnsupportedTypeException(it) }
    val function = args.getOrNull(1) as? FunctionValue ?: throwUnexpectedArgumentType(1, args.getOrNull(1), FunctionValue::class)
    return list.flatMap {
        // A null result fails at !! and a result that is not a List fails at the cast.
        function.function(it.wrap())!! as List<Any?>
    }
}
