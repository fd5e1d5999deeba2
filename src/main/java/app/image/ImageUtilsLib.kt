/*
 * Helpers for Guava ListenableFuture work and for naming threads. submitCallable wraps a Callable
 * and hands the wrapper to an executor; transformFuture and catchFuture build a derived object
 * from an input future and a function and register it as that future's listener, with the executor
 * passed through AppUtils.wrapWithListener. combineFutures builds a combined object over a list
 * and seeds it with one null per input before calling it. applyThreadName renames the current
 * thread from a thread-local builder.
 */
package app.image

import app.dispatch2.AppUtils
import com.google.common.base.g_2
import com.google.common.collect.P_2
import com.google.common.collect.v_2
import com.google.common.util.concurrent.H_2
import com.google.common.util.concurrent.MultiKindRunnable
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Z_2
import com.google.common.util.concurrent.r_2
import com.google.common.util.concurrent.s_2
import com.google.common.util.concurrent.t_2
import com.google.common.util.concurrent.y_2
import com.google.common.util.concurrent.z_2
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.Executor

/** Functions of ImageUtils that nothing in the app calls, kept whole. */
class ImageUtilsLib {
    companion object {
        @JvmStatic
        fun submitCallable(callable: Callable<*>, executor: Executor): Z_2 {
            // The same object is executed and returned, so the caller holds the very task that the
            // executor runs.
            val task = Z_2(callable)
            executor.execute(task)
            return task
        }

        @JvmStatic
        fun transformFuture(input: ListenableFuture<*>, function: g_2, executor: Executor): s_2 {
            // Touches the class before use; the value is unused.
            t_2.p
            val transformed = s_2(input, function)
            // Registered after construction; a ListenableFuture that is already done runs a new
            // listener at once, so an input that finished early is still handled.
            input.addListener(transformed, AppUtils.wrapWithListener(executor, transformed))
            return transformed
        }

        @JvmStatic
        fun catchFuture(input: ListenableFuture<*>, function: y_2, executor: Executor): r_2 {
            // Touches the class before use; the value is unused.
            t_2.p
            val transformed = r_2(input, function)
            input.addListener(transformed, AppUtils.wrapWithListener(executor, transformed))
            return transformed
        }

        @JvmStatic
        fun applyThreadName(data: ImageRequestData) {
            val uri = data.uri
            var s: String? = if (uri == null) null else uri.path
            // A missing uri or path becomes "0", the hex form of zero.
            if (s == null) {
                s = Integer.toHexString(0)
            }
            // The builder's first eight characters stay as a prefix and the rest is replaced by
            // the path; it must already hold at least eight characters or replace throws. A
            // 10-character path gives an 18-character name.
            val builder = ThreadLocalBuilders.threadNameBuilder.get() as StringBuilder
            builder.ensureCapacity(s.length + 8)
            builder.replace(8, builder.length, s)
            Thread.currentThread().name = builder.toString()
        }

        @JvmStatic
        fun addListener(future: ListenableFuture<*>, callback: H_2, executor: Executor) {
            future.addListener(MultiKindRunnable(0, future, callback), executor)
        }

        @JvmStatic
        fun combineFutures(list: ArrayList<*>): z_2 {
            val futures = P_2.s(list)
            val combined = z_2(futures, true, true)
            // One null slot per input future.
            val values: MutableList<Any?> = if (futures.isEmpty()) {
                Collections.emptyList()
            } else {
                v_2.d(futures.size, "initialArraySize")
                ArrayList<Any?>(futures.size)
            }
            // For empty input this loop runs zero times, so nothing is added to the immutable
            // emptyList.
            for (i in 0 until futures.size) {
                values.add(null)
            }
            combined.v = values
            combined.v()
            return combined
        }
    }
}
