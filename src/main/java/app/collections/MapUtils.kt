package app.collections

/** Map helpers for plain (non-workflow) callers. */
object MapUtils {
    /** A shallow copy; the source's iteration order is kept. */
    @JvmStatic
    fun <K, V> copyOf(map: Map<K, V>): MutableMap<K, V> = LinkedHashMap(map)
}
