/*
 * Finds, as a Long, the first position of a substring or element in a string or collection, or -1
 * when nothing matches. A FunctionValue second argument instead picks the first item whose
 * predicate result is truthy. Collection elements are compared by equality.
 */
package app.text

import app.expression.FunctionValue
import app.expression.UnsupportedArgumentTypeException
import app.expression.isTruthy
import app.expression.ExpressionTypes
import app.expression.throwUnexpectedArgumentType
import starter.ActivityStarter

public suspend fun indexOfFunction(arguments: List<Any?>): Any? {
    // Argument types must be registered as supported.
    if (Any::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(Any::class)
    val collection = arguments.getOrNull(0)

    if (Any::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(Any::class)
    val element = arguments.getOrNull(1)

    if (Long::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(Long::class)
    // A missing or null third argument means starting at index 0. Only the String-in-String branch
    // uses this offset.
    val offset = when (val result = arguments.getOrNull(2)) {
        null -> 0
        is Long -> result.toInt()
        else -> throwUnexpectedArgumentType(2, result, Long::class)
    }

    when {
        // String is tested before Collection. Anything else, including null, falls through to the
        // error below.
        collection is String -> when (element) {
            is FunctionValue ->
                return collection.indexOfFirst { character ->
                    element.function(ActivityStarter.wrapInList(character)).isTruthy()
                }.toLong()

            is String ->
                return collection.indexOf(element, startIndex = offset).toLong()

            else -> throwUnexpectedArgumentType(1, element, null)
        }

        // Any non-function element, including null, is searched with indexOf, which compares using
        // equals.
        collection is Collection<*> -> when (element) {
            is FunctionValue ->
                return collection.indexOfFirst { item ->
                    element.function(ActivityStarter.wrapInList(item)).isTruthy()
                }.toLong()

            else ->
                return collection.indexOf(element).toLong()
        }
    }

    throwUnexpectedArgumentType(0, collection, null)
}
