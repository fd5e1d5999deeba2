// Stand-in for CameraX's immediate future (camera-core is not served): a future already done, holding
// a value (kind 0) or a failure (kind 1).
package futureutils

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ImmediateFuture(private val value: Any?, private val kind: Int = 0) : ListenableFuture<Any?> {
    override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
    override fun cancel(mayInterruptIfRunning: Boolean) = false
    override fun isCancelled() = false
    override fun isDone() = true

    override fun get(): Any? {
        if (kind == 1) throw ExecutionException(value as Throwable)
        return value
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? = get()

    companion object {
        /** A future already done with no value. */
        @JvmField
        val NULL_FUTURE = ImmediateFuture(null)
    }
}
