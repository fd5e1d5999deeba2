package app.expression

/**
 * Levels of the expression logger, from most to least verbose; OFF writes nothing.
 */
enum class LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    OFF
}
