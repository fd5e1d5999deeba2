package io.branch.search.internal.multiprocess

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.DeadObjectException
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs content provider queries across processes; a newer query on the same path cancels the
 * previous one.
 */
internal class QueryRunner {

    internal suspend fun <R> query(
        context: Context,
        timeout: Long,
        uri: Uri,
        block: suspend (cursor: Cursor) -> R
    ): R {
        var client: ContentProviderClient? = null
        // Null when the URI has no path. Such a query gets no cancellation signal and never
        // cancels other queries.
        val cancellationRequest = startSignal(uri.path, timeout)
        val result = CallDispatcher.call {
            try {
                client = context.contentResolver
                    .acquireUnstableContentProviderClient(uri)
                // A query that was cancelled when it started, or superseded since, throws here
                // before any IPC call. The outer catch turns that into an error cursor.
                cancellationRequest?.cancellationSignal?.throwIfCanceled()
                val stopwatch =
                    BranchLogger.shared.startTimer(LogCategory.ContentProviderRequests)
                val message = "IPC query $uri"
                var failure: String? = null
                try {
                    // The Boolean is true for a null cursor or a DeadObjectException, and false
                    // for a real cursor or any other failure.
                    val cursor = client?.query(uri, null, null, null, null, cancellationRequest?.cancellationSignal)
                    if (cursor != null) {
                        cursor to false
                    } else {
                        ProviderRoute.errorCursor(Exception("$uri returned null cursor")) to true
                    }
                } catch (t: Throwable) {
                    failure = t.javaClass.simpleName
                    throw t
                } finally {
                    stopwatch.lap(message + (failure?.let { " FAILING with $it" } ?: ""))
                }
            } catch (e: DeadObjectException) {
                BranchLogger.logInfo(
                    LogCategory.ContentProviderRequests,
                    "A Dead Object Exception occurred on query for $uri"
                )
                ProviderRoute.errorCursor(e) to true
            } catch (t: Throwable) {
                ProviderRoute.errorCursor(t) to false
            }
        }.use { block(it) }
        releaseSignal(cancellationRequest?.request)
        client?.close()
        return result
    }

    private val waiter = Mutex()

    private val pending = hashMapOf<String, SignalKey>()

    private var counter = 0L

    /**
     * Compares timestamps with the pending query on the same path. Example: pending 100, new 150
     * cancels the pending query; new 50 is cancelled itself and not registered. Equal timestamps
     * replace the entry without cancelling.
     */
    private suspend fun startSignal(requestKey: String?, timestamp: Long): SignalKey? {
        requestKey ?: return null
        var start = true
        return waiter.withLock {
            pending[requestKey]?.apply {
                BranchLogger.logInfo(
                    LogCategory.ContentProviderRequests,
                    "Send cancellation signal to previous query for $requestKey"
                )
                val offset = timestamp - this.request.timestamp
                when {
                    offset > 0 -> this.cancellationSignal.cancel()
                    offset < 0 -> start = false
                }
            }
            SignalKey(
                request = ActionPrefs(requestKey, ++counter, timestamp),
                cancellationSignal = CancellationSignal()
            ).apply {
                if (start) pending[requestKey] = this else this.cancellationSignal.cancel()
            }
        }
    }

    /**
     * Removes the entry only if it still holds this request's id, so an older query finishing
     * never drops a newer one's signal.
     */
    private suspend fun releaseSignal(request: ActionPrefs?) {
        request ?: return
        waiter.withLock {
            pending[request.key]?.apply {
                if (this.request.id == request.id) {
                    pending.remove(request.key)
                }
            }
        }
    }
}
