package app.expression

/**
 * The logger of expressions and workflows: writes to its writer the messages that its level
 * lets through.
 */
interface ExpressionLogger {
    val level: LogLevel
    val writer: LogWriter

    fun error(message: String) {
        if (level >= LogLevel.ERROR) writer.error(message)
    }

    fun error(message: String, e: Throwable) {
        if (level >= LogLevel.ERROR) writer.error(message, e)
    }

    fun debug(message: String) {
        if (level >= LogLevel.DEBUG) writer.debug(message)
    }

    fun info(message: String) {
        if (level >= LogLevel.INFO) writer.info(message)
    }

    fun warn(message: String) {
        if (level >= LogLevel.WARN) writer.info(message)
    }

    // The message is built only when its level is written.
    fun debug(message: () -> String) {
        if (level >= LogLevel.DEBUG) debug(message())
    }

    fun info(message: () -> String) {
        if (level >= LogLevel.INFO) info(message())
    }

    fun warn(message: () -> String) {
        if (level >= LogLevel.WARN) warn(message())
    }
}
