package app.expression

/**
 * A function as an expression value: called with its argument list.
 */
class FunctionValue(val function: suspend (List<Any?>) -> Any?) {
    /** A suspend lambda compiled in Java (a SuspendLambda over the argument list) as a function value. */
    @Suppress("UNCHECKED_CAST")
    constructor(compiledLambda: Any) : this(compiledLambda as suspend (List<Any?>) -> Any?)
}
