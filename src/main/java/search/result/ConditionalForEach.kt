/*
 * Runs the callback given as the second argument on the first argument, but only when that
 * argument is truthy, and returns the first argument unchanged in every case.
 */
package search.result

import app.expression.ExpressionTypes
import app.expression.FunctionValue
import starter.ActivityStarter.argumentsOf

class ConditionalForEach(override val arguments: List<Any?>) : BaseConditionalForEach {

    override suspend fun invoke(): Any? {
        @Suppress("UNUSED_EXPRESSION")
        ExpressionTypes.checkArgumentType(0, arguments, Any::class, isNullable = true)
        // getOrNull reads a missing first argument as null instead of failing on the index.
        val value = arguments.getOrNull(0)
        ExpressionTypes.checkArgumentType(1, arguments, FunctionValue::class)
        val func = arguments[1] as FunctionValue
        if (ExpressionTypes.isTruthy(value)) {
            func.function.invoke(argumentsOf(value))
        }
        return value
    }
}
