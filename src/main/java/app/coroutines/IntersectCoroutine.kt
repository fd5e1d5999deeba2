/*
 * Checks that Set is a supported type and that arguments 0 and 1 are both sets, then returns their
 * common elements in the first set's order; for example, {1, 2, 3} and {3, 1} give {1, 3}.
 */
package app.coroutines

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

/** Intersects the two set arguments. */
val intersectCoroutine: suspend (List<Any?>) -> Any? = { arguments ->
    // The requested argument type has to be a supported one.
    for (type in arrayOf(Set::class)) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    val source = arguments.getOrNull(0)
    if (source !is Set<*>) {
        // A missing argument is null here and is reported here. This call must not return, because
        // source is used as a Set below.
        ExpressionTypes.argumentTypeMismatch(0, source, Set::class)
    }
    for (type in arrayOf(Set::class)) {
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    val other = arguments.getOrNull(1)
    if (other !is Set<*>) {
        ExpressionTypes.argumentTypeMismatch(1, other, Set::class)
    }
    source intersect other
}
