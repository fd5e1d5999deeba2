package logging

/**
 * Reads a LogLevel from its name as the configuration writes it, in any case; null when unknown.
 */
object LogLevelParser {
    @JvmStatic
    fun parse(value: String): LogLevel? =
        LogLevel.values().firstOrNull { it.name.equals(value.trim(), ignoreCase = true) }
}
