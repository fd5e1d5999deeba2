package analytics.bridge

/**
 * The zero state's suggestions (before any query), with optional sizes for the suggested apps
 * and links; it runs when a callback subscribes.
 */
class ZeroStateRequest private constructor(private val function: CallbackFunction) : Subscribable {
    /** How many suggestions a row holds. */
    class Params(val length: Int)

    var suggestedAppsParams: Params? = null
    var suggestedLinksParams: Params? = null

    override fun subscribe(callback: RequestCallback) = function(this, callback)

    companion object {
        @JvmStatic
        fun create(function: CallbackFunction) = ZeroStateRequest(function)
    }
}
