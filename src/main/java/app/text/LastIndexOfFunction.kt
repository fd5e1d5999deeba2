/*
 * Finds, as a Long, the last position of a substring, element or predicate match in a string or
 * list, with -1 for no match. An optional Long third argument sets where a backward substring
 * search starts.
 */
package app.text

import app.expression.FunctionValue
import app.expression.UnsupportedArgumentTypeException
import app.expression.isTruthy
import app.expression.ExpressionTypes
import app.expression.throwUnexpectedArgumentType
import starter.ActivityStarter

public suspend fun lastIndexOfFunction(arguments: List<Any?>): Any? {
    // Argument types must be registered as supported.
    if (Any::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(Any::class)
    val collection = arguments.getOrNull(0)

    if (Any::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(Any::class)
    val element = arguments.getOrNull(1)

    if (Long::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(Long::class)
    // Unlike in indexOfFunction, null stays null here, so the String branch can default to the
    // string length.
    val offset = when (val result = arguments.getOrNull(2)) {
        null -> null
        is Long -> result.toInt()
        else -> throwUnexpectedArgumentType(2, result, Long::class)
    }

    // Only List is accepted, not any Collection. The offset is ignored outside the String branch.
    return when (collection) {
        is String -> when (element) {
            is FunctionValue ->
                collection.indexOfLast { element.function(ActivityStarter.wrapInList(it)).isTruthy() }.toLong()

            is String ->
                if (offset == null) collection.lastIndexOf(element, startIndex = collection.length).toLong()
                else collection.lastIndexOf(element, startIndex = offset).toLong()

            else -> throwUnexpectedArgumentType(1, element, null)
        }

        is List<*> -> when (element) {
            is FunctionValue -> collection.indexOfLast { element.function(ActivityStarter.wrapInList(it)).isTruthy() }.toLong()

            else ->
                collection.lastIndexOf(element).toLong()
        }

        else -> throwUnexpectedArgumentType(0, collection, null)
    }
}
