package app.error

/**
 * A workflow expression that cannot be evaluated; the message says which and where.
 */
class EvaluationException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
