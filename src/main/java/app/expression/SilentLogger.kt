/*
 * Singleton logger that reports level OFF, acts as its own writer, and discards every message and
 * exception passed to it.
 */
package app.expression

/**
 * 不输出任何日志的日志处理器.
 */
object SilentLogger: ExpressionLogger, LogWriter{
    override val level: LogLevel
        get() = LogLevel.OFF
    override val writer: LogWriter
        get() = this

    override fun error(message: String) {

    }

    override fun error(message: String, e: Throwable) {

    }

    override fun debug(message: String) {

    }

    override fun info(message: String) {
    }
}
