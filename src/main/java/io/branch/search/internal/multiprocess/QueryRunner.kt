/*
 * Moves search results between processes through a content provider's cursors. On the providing
 * side, runQuery runs a block off the binder thread under a timeout and packs its Parcelables, or
 * the error it ended with, into a cursor through toCursor. On the asking side, QueryRunner.query
 * fetches such a cursor and readResult unpacks it back into items and a RequestResult. A cursor
 * holds either one blob column named after the route's segment with one row per item, or a single
 * error column with one row. QueryRunner keeps, under a mutex, the latest cancellation signal per
 * uri path, so a newer request cancels an older one still running on the same path.
 */
package io.branch.search.internal.multiprocess

import android.database.Cursor
import android.database.MatrixCursor
import android.os.Parcel
import android.os.Parcelable
import io.branch.search.internal.WaitState as CancellationReason
import io.branch.search.internal.RequestResult
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.logger.api.Stopwatch
import io.branch.search.internal.util.getBlobByColumn
import io.branch.search.internal.workflow.CancellationToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withContext
import kotlinx.coroutines.NonCancellable
import java.util.concurrent.CancellationException
import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.CancellationSignal
import android.os.DeadObjectException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs the query. The [block] runs on the workflow scope with a timeout of [timeout] milliseconds
 * and is cancelled together with [token].
 */
internal fun ProviderRoute<*>.runQuery(
    timeout: Int,
    token: CancellationToken?,
    block: suspend (CoroutineScope?) -> List<Parcelable>
): Cursor {
    val mainTag = path
    val stopwatch = Stopwatch(LogCategory.Latency, BranchLogger)
    val pair: Pair<List<Parcelable>, RequestResult?> = try {
        // runBlocking holds the calling thread until the block finishes, while the block itself
        // runs on the workflow scope's pool, so the token listener can cancel it apart from the
        // caller.
        runBlocking {
            val innerScope = workflowScope.async {
                withTimeout(timeout.toLong()) {
                    block(null)
                }
            }
            // Cancelling the async job makes await throw a CancellationException, which the catch
            // below turns into an error result.
            token?.addListener { innerScope.cancel(CancellationException("CANCELED JOB")) }
            innerScope.await() to null
        }
    } catch (e: Throwable) {
        when (e) {
            is TimeoutCancellationException -> BranchLogger.error(LogCategory.InternalDebug, "runQueryBlockInternal", e)
            is CancellationException -> BranchLogger.debug(LogCategory.InternalDebug, "runQueryBlockInternal", e)
            else -> BranchLogger.error(LogCategory.InternalDebug, "runQueryBlockInternal", e)
        }
        // TimeoutCancellationException is itself a CancellationException, so it has to be tested
        // first; a timeout or any other failure cancels the token, while a plain cancellation
        // leaves the token alone.
        if (e is TimeoutCancellationException) {
            token?.cancel()
        } else if (e !is CancellationException) {
            token?.cancel()
        }
        // Whatever was thrown becomes the error, so the caller always gets a cursor and never an
        // exception.
        emptyList<Parcelable>() to RequestResult.fromThrowable(e)
    }
    val result: List<Parcelable> = pair.first
    val error: RequestResult? = pair.second
    val cursor = toCursor(result, error)
    // Only a timeout is reported to analytics; other errors are just logged above.
    if (error?.wasCancelled(CancellationReason.Timeout) == true) {
        AnalyticsLog.log("BncContentProvider", "Cancelled query for $path after $timeout" + "ms.")
    }
    stopwatch.lap(mainTag)
    return cursor
}

/**
 * Builds the layout that readResult expects: a non-null error wins and any items are dropped,
 * otherwise each item becomes one blob row under the segment column; an empty list gives a cursor
 * with that column and no rows.
 */
internal fun ProviderRoute<*>.toCursor(value: List<Parcelable>, error: RequestResult?): Cursor {
    return if (error != null) {
        MatrixCursor(arrayOf("error")).apply {
            addRow(arrayOf(error.asBytes))
        }
    } else {
        MatrixCursor(arrayOf(segment)).apply {
            value.forEach {
                addRow(arrayOf<Any>(it.asBytes))
            }
        }
    }
}

internal fun ProviderRoute<*>.readResult(cursor: Cursor): Pair<List<Parcelable>, RequestResult> {
    val list = ArrayList<Parcelable>()
    // The presence of an error column, not the row count, picks the branch, so an empty segment
    // cursor yields an empty list with Success.
    return if (cursor.getColumnIndex("error") != -1) {
        // Only the first row of an error cursor is read.
        cursor.moveToFirst()
        val blob = cursor.getBlobByColumn("error")
        val parcel = Parcel.obtain()
        val e = try {
            parcel.unmarshall(blob, 0, blob.size)
            parcel.setDataPosition(0)
            parcel.readParcelable<RequestResult>(RequestResult::class.java.classLoader)!!
        } finally {
            parcel.recycle()
        }
        Pair(list, e)
    } else {
        // moveToNext from the starting position before the first row visits every row once.
        while (cursor.moveToNext()) {
            val blob = cursor.getBlobByColumn(segment)
            val item = fromBytes(blob)
            list.add(item)
        }
        Pair(list, RequestResult.Success())
    }
}

/**
 * Runs content provider queries across processes; a newer query on the same path cancels the
 * previous one.
 */
internal class QueryRunner {

    /**
     * Queries uri through an unstable client, hands the cursor to block and returns what block
     * returns; query failures do not throw but arrive as an error cursor made by
     * ProviderRoute.toErrorCursor.
     */
    internal suspend fun <R> query(
        context: Context,
        timeout: Long,
        uri: Uri,
        block: suspend (cursor: Cursor) -> R
    ): R {
        var client: ContentProviderClient? = null
        // Null when the URI has no path. Such a query gets no cancellation signal and never
        // cancels other queries.
        // The caller passes its request id as [timeout] (ContentProviderRequests.runQuery), so
        // queries on a path are ordered as they were requested.
        val cancellationRequest = startSignal(uri.path, timeout)
        // Each attempt produces a cursor paired with a flag that is true for a null cursor or a
        // DeadObjectException and false for a returned cursor or any other failure;
        // CallDispatcher.retry receives these pairs.
        val result = CallDispatcher.retry {
            try {
                client = context.contentResolver
                    .acquireUnstableContentProviderClient(uri)
                // A query already superseded on its path throws here before reaching the provider,
                // and the Throwable catch below turns that into an error cursor.
                cancellationRequest?.cancellationSignal?.throwIfCanceled()
                val stopwatch =
                    BranchLogger.startTimer(LogCategory.ContentProviderRequests)
                val message = "IPC query $uri"
                var failure: String? = null
                try {
                    val cursor = client?.query(uri, null, null, null, null, cancellationRequest?.cancellationSignal)
                    if (cursor != null) {
                        cursor to false
                    } else {
                        ProviderRoute.toErrorCursor(Exception("$uri returned null cursor")) to true
                    }
                } catch (t: Throwable) {
                    failure = t.javaClass.simpleName
                    throw t
                } finally {
                    // The lap runs on success and failure alike, naming the exception class when
                    // the query threw.
                    stopwatch.lap(message + (failure?.let { " FAILING with $it" } ?: ""))
                }
            } catch (e: DeadObjectException) {
                BranchLogger.logInfo(
                    LogCategory.ContentProviderRequests,
                    "A Dead Object Exception occurred on query for $uri"
                )
                ProviderRoute.toErrorCursor(e) to true
            } catch (t: Throwable) {
                ProviderRoute.toErrorCursor(t) to false
            }
        }.let { cursor ->
            try {
                // use closes the cursor once block returns or throws.
                cursor.use { block(it) }
            } finally {
                // NonCancellable lets the pending entry be removed even when the calling coroutine
                // is already cancelled, so a finished query is not left in the map.
                withContext(NonCancellable) { releaseSignal(cancellationRequest?.key) }
                client?.close()
            }
        }
        return result
    }

    /**
     * Guards pending and counter, which startSignal and releaseSignal change from concurrent
     * queries.
     */
    private val waiter = Mutex()

    /**
     * Maps each uri path to the signal of its most recently registered query.
     */
    private val pending = hashMapOf<String, Signal>()

    /**
     * Gives every signal a distinct id so releaseSignal can tell an entry's owner from a newer
     * query on the same path.
     */
    private var counter = 0L

    private suspend fun startSignal(requestKey: String?, timestamp: Long): Signal? {
        requestKey ?: return null
        var start = true
        return waiter.withLock {
            pending[requestKey]?.apply {
                BranchLogger.logInfo(
                    LogCategory.ContentProviderRequests,
                    "Send cancellation signal to previous query for $requestKey"
                )
                // Timestamps are request ids: with pending at 5 and a new request at 7 the offset
                // is 2, so the older query is cancelled; a new request at 3 gives -2 and is itself
                // cancelled without being stored; equal ids cancel neither and the new signal
                // replaces the old.
                val offset = timestamp - this.key.timestamp
                when {
                    offset > 0 -> this.cancellationSignal.cancel()
                    offset < 0 -> start = false
                }
            }
            Signal(
                key = ActionPrefs(requestKey, ++counter, timestamp),
                cancellationSignal = CancellationSignal()
            ).apply {
                if (start) pending[requestKey] = this else this.cancellationSignal.cancel()
            }
        }
    }

    private suspend fun releaseSignal(request: ActionPrefs?) {
        request ?: return
        waiter.withLock {
            pending[request.key]?.apply {
                // Example: query A registered id 1 and was replaced by B with id 2; when A
                // finishes it sees id 2 and leaves B's entry in place.
                if (this.key.id == request.id) {
                    pending.remove(request.key)
                }
            }
        }
    }
}
