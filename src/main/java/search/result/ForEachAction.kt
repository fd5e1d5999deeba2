/*
 * Hands the whole first argument, not each of its elements, to the callback once, then returns
 * that argument unchanged.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.FunctionValue
import starter.ActivityStarter.argumentsOf

class ForEachAction(override val arguments: List<Any?>) : BaseForEachAction {

    override suspend fun invoke(): Any? {
        @Suppress("UNUSED_EXPRESSION")
        ExpressionTypes.checkArgumentType(0, arguments, Any::class, isNullable = true)
        val list = arguments.getOrNull(0)
        ExpressionTypes.checkArgumentType(1, arguments, FunctionValue::class)
        val func = arguments[1] as FunctionValue
        // The callback's return value is discarded, so only its side effects count.
        func.function.invoke(argumentsOf(list))
        return list
    }
}
