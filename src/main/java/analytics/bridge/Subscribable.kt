package analytics.bridge

/**
 * What a request runs when it is subscribed to: it is called on the request, with the callback.
 */
typealias CallbackFunction = Subscribable.(RequestCallback) -> Unit

/**
 * A request that runs once a callback subscribes to it.
 */
interface Subscribable {
    fun subscribe(callback: RequestCallback)
}
