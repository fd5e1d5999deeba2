package app.expression

import java.io.Serializable

/**
 * Records the values that a workflow's expressions produce, under their keys, for the run's
 * trace; nested maps and lists keep their own buffer, stored under their key once closed.
 */
class EntryBuffer {
    private val entries = LinkedHashMap<String, Any?>()
    private var closed = false

    fun store(key: String, value: Any?) {
        if (!closed) {
            entries[key] = value
        }
    }

    suspend fun record(key: String, block: suspend () -> Any?): Any? {
        val value = block()
        store(key, value)
        return value
    }

    /** After close nothing more is recorded. */
    fun close() {
        closed = true
    }

    /** The recorded entries, or null when nothing was recorded. */
    fun snapshot(): Serializable? = if (entries.isEmpty()) null else LinkedHashMap(entries)

    fun newBuffer(): EntryBuffer = EntryBuffer()

    /** The expression, recording its values in this buffer under key. */
    fun scoped(key: String, expression: Expression): Expression = MapExpression(this, key, expression)
}
