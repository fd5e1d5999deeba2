package app.legacy

/**
 * Prints the stack trace of the given error.
 */
internal object StackTraceLogger : (Throwable) -> Unit {
    /**
     * Writes to standard error only. The error is neither rethrown nor filtered.
     */
    override fun invoke(ex: Throwable) {
        ex.printStackTrace()
    }
}
