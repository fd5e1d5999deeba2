package app.finder.adapter

/**
 * The directed search page's items and their keyed lookup, with the snapshot a new search takes
 * of them before the page is cleared.
 */
object DirectedSearchCache {
    @JvmField
    val items: MutableList<Any?> = ArrayList()

    @JvmField
    val map: MutableMap<Any?, Any?> = HashMap()

    @JvmField
    var itemsCopy: List<Any?>? = null

    @JvmField
    var mapCopy: Map<Any?, Any?>? = null
}
