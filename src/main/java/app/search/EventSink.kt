package app.search

/**
 * Takes each value handed to it.
 */
fun interface EventSink {
    fun send(value: Any?)
}
