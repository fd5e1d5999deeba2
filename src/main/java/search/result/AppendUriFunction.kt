package search.result

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

/**
 * Workflow function taking (uri, parameter name, parameter value, optional flag defaulting to true)
 * and delegating to the environment's appendToUri.
 */
class AppendUriFunction(
    private val workflowAppender: SearchEnvironment
) : suspend (List<Any?>) -> Any? {
    /**
     * Arguments 0 and 1 must be Strings. Argument 2 may be anything, including null or missing. A
     * missing or non-Boolean argument 3 counts as true.
     */
    override suspend fun invoke(arguments: List<Any?>): Any? {
        if (String::class !in ExpressionTypes.supportedTypes) {
            throw UnsupportedArgumentTypeException(String::class)
        }
        val appendedUri = arguments.getOrNull(0)
        // throwUnexpectedArgumentType never returns, which is what lets appendedUri be used as a String
        // below.
        if (appendedUri !is String) {
            ExpressionTypes.throwUnexpectedArgumentType(0, appendedUri, String::class)
        }
        if (String::class !in ExpressionTypes.supportedTypes) {
            throw UnsupportedArgumentTypeException(String::class)
        }
        val param = arguments.getOrNull(1)
        if (param !is String) {
            ExpressionTypes.throwUnexpectedArgumentType(1, param, String::class)
        }
        if (Any::class !in ExpressionTypes.supportedTypes) {
            throw UnsupportedArgumentTypeException(Any::class)
        }
        val paramValue = arguments.getOrNull(2)
        val removeIfNull = arguments.getOrNull(3) as? Boolean ?: true
        return workflowAppender.appendToUri(appendedUri, param, paramValue, removeIfNull)
    }
}
