package app.results

/** One entry of a kept results map; clearing it empties the entry while the map keeps its key. */
interface ResultEntry {
    fun clear()
}
