package delegate

/** What workflows read of the platform: URI encoding and the system clock. */
interface PlatformDelegate {
    fun encodeUri(value: String): String

    fun getSystemUptimeMillis(): Long
}
