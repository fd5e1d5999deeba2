package concurrent.callbacks

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

/** The future side of a Completer: it completes when the completer is set, failed or cancelled. */
class CancelableFuture<T>(@JvmField val delegate: SettableFuture<T>) : ListenableFuture<T> by delegate {
    companion object {
        /** Hands a new completer to handler and returns the future it completes; a throwing handler fails it. */
        @JvmStatic
        fun <T> getFuture(handler: CompleterHandler): CancelableFuture<T> {
            val completer = Completer<T>()
            try {
                handler.attachCompleter(completer)
            } catch (e: Exception) {
                completer.setException(e)
            }
            return CancelableFuture(completer.future)
        }
    }
}
