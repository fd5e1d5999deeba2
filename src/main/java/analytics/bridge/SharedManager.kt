/*
 * Holds a process-wide lock and an initialization flag, reads the shared search handle under that
 * lock, and builds and registers a SearchConfig from a context. setUp sets the flag before
 * anything else, so the flag stays true even if setUp throws later.
 */
package analytics.bridge

import android.content.Context
import starter.ActivityStarter
import io.branch.search.internal.W_2
import io.branch.search.internal.X_2
import io.branch.search.internal.c0_2
import io.branch.search.internal.f0_2
import io.branch.search.internal.multiprocess.f_2
import io.branch.search.internal.util.g_2
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal object SharedManager {
    @JvmField
    val lock = ReentrantLock()
    @JvmField
    var initialized = false

    @JvmStatic
    val manager: SearchHandle
        get() {
            // The lock guards only this read; setUp does not take it.
            lock.withLock {
                return f_2.e()
            }
        }

    @JvmStatic
    fun setUp(context: Context) {
        initialized = true
        val shortcutHandler = f0_2.a
        val deepViewDisplayer = c0_2.a
        val resolver = X_2()
        val actionHandler = W_2()
        val builderTracking = io.branch.search.internal.q_2.f_2.OPTED_IN
        val contextHelper = g_2(context)

        // Throws IllegalStateException if the tracking choice is null, before any history or
        // configuration is built.
        if (builderTracking == null) {
            throw IllegalStateException("You must call either optIntoTracking() or optOutOfTracking()")
        }
        // The tracking history is stamped with the current wall-clock time in milliseconds.
        val trackingHistory = io.branch.search.internal.sqlite.aggregates.a(builderTracking.a, System.currentTimeMillis())
        val configuration = SearchConfig(
            context,
            "foobar",
            trackingHistory,
            shortcutHandler,
            deepViewDisplayer,
            resolver,
            actionHandler,
            ActivityStarter.listActivities(context.getPackageName())
        )
        // Hands the finished configuration, together with the context, to f_2.a.
        f_2.a(context, configuration)
    }
}
