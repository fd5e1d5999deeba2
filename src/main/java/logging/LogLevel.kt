package logging

/**
 * Log levels of the search library, declared from least to most severe (MinLevelLogSink compares
 * ordinals).
 */
enum class LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
