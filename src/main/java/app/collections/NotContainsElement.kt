/*
 * Returns the negation of ContainsElement's test: a substring search for a String, an element
 * lookup for a Collection and a key lookup for a Map. Any other first argument, null included,
 * ends in a type mismatch for argument 0 rather than giving true.
 */
package app.collections

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

val NotContainsElement: suspend (List<Any?>) -> Any? = { args ->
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
            if (element !is CharSequence) ExpressionTypes.argumentTypeMismatch(1, element, null)
            // Matching is case-sensitive, so searching "Ab" for "a" gives true.
            !collection.contains(element, ignoreCase = false)
        }
        is Collection<*> -> !collection.contains(element)
        is Map<*, *> -> !collection.containsKey(element)
        else -> ExpressionTypes.argumentTypeMismatch(0, collection, null)
    }
}
