/*
 * Tests membership in the first argument: a substring search for a String, an element lookup for a
 * Collection and a key lookup for a Map. Any other first argument, including null or a missing
 * one, ends in a type mismatch for argument 0.
 */
package app.collections

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

val ContainsElement: suspend (List<Any?>) -> Any? = { args ->
    // Only argument types known to the expression engine are accepted
    for (type in arrayOf(Any::class)) {
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val collection = args.getOrNull(0)
    for (type in arrayOf(Any::class)) {
        if (type !in ExpressionTypes.supportedTypes) throw UnsupportedArgumentTypeException(type)
    }
    val element = args.getOrNull(1)

    when (collection) {
        is String -> {
            // argumentTypeMismatch never returns, so after this check element is treated as a
            // CharSequence; a String can only be searched for text.
            if (element !is CharSequence) ExpressionTypes.argumentTypeMismatch(1, element, null)
            collection.contains(element, ignoreCase = false)
        }
        is Collection<*> -> collection.contains(element)
        is Map<*, *> -> collection.containsKey(element)
        else -> ExpressionTypes.argumentTypeMismatch(0, collection, null)
    }
}
