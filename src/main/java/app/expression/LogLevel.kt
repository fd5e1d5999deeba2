package app.expression

/**
 * Levels of the expression logger, from silent to most verbose: a logger writes the messages at
 * or below its level (the scopes test level.ordinal >= 4 for debug output).
 */
enum class LogLevel {
    OFF,
    ERROR,
    WARN,
    INFO,
    DEBUG
}
