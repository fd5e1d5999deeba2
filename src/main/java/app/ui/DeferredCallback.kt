package app.ui

/** A result kept until it is posted to its listener. */
class DeferredCallback(@JvmField val listener: Listener, @JvmField val result: Any?) {
    fun interface Listener {
        fun onResult(result: Any?)
    }
}
