package coroutine

/** Small collection helpers the crash handler calls. */
object BestMatchClickHandler {
    /** True for a null or empty collection. */
    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

    /** The order of two doubles, as [Double.compareTo] gives it; the result comparators sort by it. */
    @JvmStatic
    fun compare(first: Double, second: Double): Int = first.compareTo(second)
}
