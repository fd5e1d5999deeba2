package analytics.bridge

/**
 * A search for [query]; it runs when a callback subscribes.
 */
class SearchRequest private constructor(val query: String, private val function: CallbackFunction) : Subscribable {
    override fun subscribe(callback: RequestCallback) = function(this, callback)

    companion object {
        @JvmStatic
        fun create(query: String, function: CallbackFunction) = SearchRequest(query, function)
    }
}
