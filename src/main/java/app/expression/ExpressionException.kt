package app.expression

/**
 * Pairs a thrown cause with the RunInfo details for that run, so both travel together.
 */
class ExpressionException(e: Throwable, val details: RunInfo) : java.lang.Exception(e)
