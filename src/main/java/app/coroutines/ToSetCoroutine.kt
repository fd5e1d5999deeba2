package app.coroutines

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

/** Copies the first argument, a collection, into a set. */
val toSetCoroutine: suspend (List<Any?>) -> Any? = { arguments ->
    // The requested argument type has to be a supported one.
    for (type in arrayOf(Collection::class)) {
        // The type check runs before any argument is read, so an unsupported type fails even for
        // valid input.
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    val value = arguments.getOrNull(0)
    if (value !is Collection<*>) {
        // Smart casting below needs this call to always throw; a missing argument arrives as null
        // and fails here.
        ExpressionTypes.argumentTypeMismatch(0, value, Collection::class)
    }
    buildSet {
        for (element in value) {
            add(element)
        }
    }
}
