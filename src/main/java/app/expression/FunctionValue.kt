package app.expression

/**
 * A function as an expression value: called with its argument list.
 */
class FunctionValue(val function: suspend (List<Any?>) -> Any?)
