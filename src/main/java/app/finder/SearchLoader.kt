package app.finder

/** Loads search data when posted. */
fun interface SearchLoader {
    fun load()
}
