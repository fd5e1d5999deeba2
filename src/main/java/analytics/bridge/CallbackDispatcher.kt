/*
 * Adapts a CallbackFunction to Subscribable: subscribing invokes the function with this dispatcher
 * and the given callback.
 */
package analytics.bridge

internal class CallbackDispatcher(val function: CallbackFunction) : Subscribable {
    override fun subscribe(callback: RequestCallback) {
        function.invoke(this, callback)
    }

    companion object {
        fun create(function: CallbackFunction) = CallbackDispatcher(function)
    }
}
