/*
 * Returns its first argument unchanged. When that argument is not truthy, it first calls the
 * function given as the second argument with ActivityStarter.argsOf of that first argument. Before
 * each argument is read, its expected type is checked against the engine's supported types.
 */
package search.result

import starter.ActivityStarter
import app.expression.ExpressionTypes
import app.expression.FunctionValue
import app.expression.UnsupportedArgumentTypeException

class ArgsUnpackerJob {

    suspend operator fun invoke(args: List<Any>): Any? {
        // every requested argument type has to be one the expression engine supports
        for (type in arrayOf(Any::class)) {
            if (type !in ExpressionTypes.supportedTypes) {
                throw UnsupportedArgumentTypeException(type)
            }
        }
        val tmpl = args.getOrNull(0)
        for (type in arrayOf(FunctionValue::class)) {
            if (type !in ExpressionTypes.supportedTypes) {
                throw UnsupportedArgumentTypeException(type)
            }
        }
        val c = args.getOrNull(1)
        // A second argument that is missing or not a FunctionValue is reported as argument index
        // 1. The call to c.function below compiles only because this report never returns.
        if (c !is FunctionValue) {
            ExpressionTypes.throwUnexpectedArgumentType(1, c, FunctionValue::class)
        }
        if (!ExpressionTypes.isTruthy(tmpl)) {
            c.function(ActivityStarter.argsOf(tmpl))
        }
        return tmpl
    }
}
