package app.expression

/**
 * Where the expression logger writes its messages.
 */
interface LogWriter {
    fun error(message: String)

    fun error(message: String, e: Throwable)

    fun debug(message: String)

    fun info(message: String)
}
