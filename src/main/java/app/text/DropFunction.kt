/*
 * Returns what remains of a collection or string after dropping its leading part. It takes a Long
 * count or a FunctionValue predicate as the second argument. With a predicate, leading items are
 * skipped while the predicate result is truthy, and everything from the first falsy item on is
 * kept.
 */
package app.text

import app.expression.FunctionValue
import app.expression.UnsupportedArgumentTypeException
import app.expression.isTruthy
import app.expression.ExpressionTypes
import app.expression.throwUnexpectedArgumentType
import starter.ActivityStarter

public suspend fun dropFunction(arguments: List<Any?>): Any? {
    // Once this is set, every later element is kept without calling the predicate again, so the
    // predicate runs only over the leading run and the first kept element.
    var foundNonDropped = false

    // Argument types must be registered as supported.
    if (Any::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(Any::class)
    // getOrNull returns null both for a missing argument and for an explicit null, so both reach
    // throwUnexpectedArgumentType.
    val collection = arguments.getOrNull(0)
        ?: throwUnexpectedArgumentType(0, null, Any::class)

    if (Any::class !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(Any::class)
    val count = arguments.getOrNull(1)
        ?: throwUnexpectedArgumentType(1, null, Any::class)

    return when (collection) {
        is Collection<*> -> when (count) {
            is Long ->
                collection.drop(count.toInt())

            is FunctionValue -> ArrayList<Any?>().apply {
                collection.forEach { element ->
                    when {
                        foundNonDropped ->
                            add(element)

                        // Each element is passed wrapped as a one-item argument list. Example: the
                        // predicate x < 3 on [1, 2, 5, 1] keeps [5, 1].
                        !count.function(ActivityStarter.wrapInList(element)).isTruthy() -> {
                            foundNonDropped = true
                            add(element)
                        }
                    }
                }
            }

            else -> throwUnexpectedArgumentType(1, count, null)
        }

        is String -> when (count) {
            is Long ->
                collection.drop(count.toInt())

            is FunctionValue -> {
                // The predicate receives each Char. -1 means every character was truthy, so the
                // whole string is dropped.
                val foundIndex = collection.indexOfFirst { element ->
                    !count.function(ActivityStarter.wrapInList(element)).isTruthy()
                }

                when (foundIndex) {
                    -1 -> ""
                    else -> collection.substring(startIndex = foundIndex)
                }
            }

            else -> throwUnexpectedArgumentType(1, count, null)
        }

        else -> throwUnexpectedArgumentType(0, collection, null)
    }
}
