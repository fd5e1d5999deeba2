package concurrent.callbacks

import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.Executor

/**
 * The completing side of a future handed to a resolver's attachCompleter: the first set,
 * setException or setCancelled wins, later calls return false.
 */
class Completer<T> {
    @JvmField
    val future: SettableFuture<T> = SettableFuture.create()

    fun set(value: T?): Boolean = future.set(value)

    fun complete(value: T?): Boolean = set(value)

    fun setException(error: Throwable): Boolean = future.setException(error)

    fun fail(error: Throwable): Boolean = setException(error)

    fun setCancelled(): Boolean = future.cancel(true)

    /** Runs listener on executor if the future is cancelled. */
    fun addCancellationListener(listener: Runnable, executor: Executor) {
        future.addListener({ if (future.isCancelled) listener.run() }, executor)
    }
}
