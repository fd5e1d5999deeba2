package searchcache

/** The last web suggestions loaded per suggestion source, with the query they answer. */
object SuggestionCache {
    private val entries = HashMap<String, Pair<String, List<Any?>>>()

    @JvmStatic
    @Synchronized
    fun put(key: String, query: String, suggestions: List<Any?>) {
        entries[key] = query to suggestions
    }
}
