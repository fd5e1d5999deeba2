package app.dispatch2

/**
 * A result handed to an event sink on the executor that produced it.
 */
class ResultHolder(val value: Any?)
