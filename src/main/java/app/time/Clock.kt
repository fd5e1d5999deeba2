package app.time

/**
 * A source of nanosecond time readings.
 */
fun interface Clock {
    fun nanoTime(): Long

    companion object {
        fun system(): Clock = Clock { System.nanoTime() }
    }
}
