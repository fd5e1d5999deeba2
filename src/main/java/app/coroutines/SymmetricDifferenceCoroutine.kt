package app.coroutines

import app.expression.ExpressionTypes
import app.expression.UnsupportedArgumentTypeException

/** Collects the elements that are in exactly one of the two set arguments. */
val symmetricDifferenceCoroutine: suspend (List<Any?>) -> Any? = { arguments ->
    // The requested argument type has to be a supported one.
    for (type in arrayOf(Set::class)) {
        // Checked up front so an unsupported type fails before the arguments are inspected.
        if (!ExpressionTypes.supportedTypes.contains(type)) {
            throw UnsupportedArgumentTypeException(type)
        }
    }
    val source = arguments.getOrNull(0)
    if (source !is Set<*>) {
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
    buildSet {
        // Toggling each element of other removes shared elements and adds new ones; {1,2,3} and
        // {2,4} give {1,3,4}.
        addAll(source)
        for (element in other) {
            // Because other is a Set, each element toggles once and cannot be removed and
            // re-added.
            if (contains(element)) {
                remove(element)
            } else {
                add(element)
            }
        }
    }
}
