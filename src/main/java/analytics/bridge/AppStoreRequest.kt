package analytics.bridge

/**
 * A search of the app store for [appStoreQuery]; it runs when a callback subscribes.
 */
class AppStoreRequest private constructor(val appStoreQuery: String, private val function: CallbackFunction) : Subscribable {
    override fun subscribe(callback: RequestCallback) = function(this, callback)

    companion object {
        @JvmStatic
        fun create(query: String, function: CallbackFunction) = AppStoreRequest(query, function)
    }
}
