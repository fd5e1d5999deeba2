package app.data

/** A list whose items are fetched (and cached) on get. */
interface PreloadingList {
    val itemCount: Int

    fun get(index: Int): Any?
}
