/*
 * Evaluates a function call: the callee expression must yield a FunctionValue, the argument
 * expression must yield a list that is passed to it, and failures other than EvaluationException
 * are wrapped with the call's printed location.
 */
package app.expression

import app.error.EvaluationException

/**
 * 函数调用
 */
data class CallExpression(
    override val metadata: ExpressionMetadata,
    val expression: Expression,
    val args: Expression
) : Expression() {
    override val location: ExpressionMetadata
        get() = metadata

    override suspend fun evaluate(context: ExpressionContext, resolver: VariableResolver): Any? {
        val f = expression.evaluate(context, resolver)
        if (f !is FunctionValue) {
            throw IllegalStateException("function ${f} is not defined ${context.expressionPrinter.printExpression(this)}")
        }

        // The argument node is evaluated only after the callee check passes, and its result is
        // cast unchecked to a list.
        val params = args.evaluate(context, resolver) as List<Any?>
        try {
            return f.function(params)
        } catch (e: EvaluationException) {
            // 传递异常
            throw e
        } catch (t: Throwable) {
            // 调用失败
            throw EvaluationException(
                context.expressionPrinter.printWithLocation(this) + "'call' is not valid ",
                t
            )
        }
    }
}
