package analytics.bridge

/**
 * A request for the suggestions of [autoSuggestQuery]; it runs when a callback subscribes.
 */
class AutoSuggestRequest private constructor(val autoSuggestQuery: String, private val function: CallbackFunction) : Subscribable {
    override fun subscribe(callback: RequestCallback) = function(this, callback)

    companion object {
        @JvmStatic
        fun create(query: String, function: CallbackFunction) = AutoSuggestRequest(query, function)
    }
}
