package io.branch.search.internal.multiprocess

import android.database.Cursor
import android.database.MatrixCursor
import android.os.Parcel
import android.os.Parcelable
import io.branch.search.internal.CancellationReason
import io.branch.search.internal.RequestResult
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.logger.api.Stopwatch
import io.branch.search.internal.logger.api.tag
import io.branch.search.internal.util.getBlobByColumn
import io.branch.search.internal.workflow.CancellationToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException

/**
 * Runs the query. The [block] runs on the workflow scope with a timeout of [timeout] milliseconds
 * and is cancelled together with [token].
 */
internal fun ProviderRoute.runQuery(
    timeout: Int,
    token: CancellationToken?,
    block: suspend (CoroutineScope?) -> List<Parcelable>
): Cursor {
    val mainTag = tag(this)
    val stopwatch = Stopwatch(LogCategory.Latency, BranchLogger)
    val pair: Pair<List<Parcelable>, RequestResult?> = try {
        runBlocking {
            // The block runs in workflowScope rather than in runBlocking's own scope. Because that
            // scope has a SupervisorJob, a failing query does not cancel other queries, and
            // await() rethrows the failure into the catch below.
            val innerScope = workflowScope.async {
                withTimeout(timeout.toLong()) {
                    block(null)
                }
            }
            // The listener is added after the job starts. A token cancel turns into a
            // CancellationException from await(), which lands in the catch as a cancelled result.
            token?.addListener { innerScope.cancel(CancellationException("CANCELED JOB")) }
            innerScope.await() to null
        }
    } catch (e: Throwable) {
        // TimeoutCancellationException is a subclass of CancellationException, so it must be
        // matched first or timeouts would be logged as plain cancellations.
        when (e) {
            is TimeoutCancellationException -> BranchLogger.error(LogCategory.InternalDebug, "runQueryBlockInternal", e)
            is CancellationException -> BranchLogger.debug(LogCategory.InternalDebug, "runQueryBlockInternal", e)
            else -> BranchLogger.error(LogCategory.InternalDebug, "runQueryBlockInternal", e)
        }
        // Timeouts and real failures cancel the token so that work sharing it stops too. A plain
        // cancellation leaves the token alone, since the token may itself be the cause.
        if (e is TimeoutCancellationException) {
            token?.cancel()
        } else if (e !is CancellationException) {
            token?.cancel()
        }
        // Every failure becomes an error result, so the caller always gets a cursor and never an
        // exception.
        emptyList<Parcelable>() to RequestResult.from(e)
    }
    val result: List<Parcelable> = pair.first
    val error: RequestResult? = pair.second
    val cursor = toCursor(result, error)
    // Only a timeout cancellation is logged to analytics, not a token cancel.
    if (error?.wasCancelled(CancellationReason.Timeout) == true) {
        AnalyticsLog.log("BncContentProvider", "Cancelled query for $path after $timeout" + "ms.")
    }
    stopwatch.lap(mainTag)
    return cursor
}

internal fun ProviderRoute.toCursor(value: List<Parcelable>, error: RequestResult?): Cursor {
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

internal fun ProviderRoute.readResult(cursor: Cursor): Pair<List<Parcelable>, RequestResult> {
    val list = ArrayList<Parcelable>()
    // An "error" column means the cursor holds only that one row, so the returned list stays
    // empty.
    return if (cursor.getColumnIndex("error") != -1) {
        cursor.moveToFirst()
        val blob = cursor.getBlobByColumn("error")
        val parcel = Parcel.obtain()
        val e = try {
            parcel.unmarshall(blob, 0, blob.size)
            parcel.setDataPosition(0)
            // The !! throws if the error row holds a null parcelable.
            parcel.readParcelable<RequestResult>(RequestResult::class.java.classLoader)!!
        } finally {
            parcel.recycle()
        }
        Pair(list, e)
    } else {
        // Reading starts from the cursor's current position, so a fresh cursor is read from its
        // first row.
        while (cursor.moveToNext()) {
            val blob = cursor.getBlobByColumn(segment)
            val item = fromBytes(blob)
            list.add(item)
        }
        Pair(list, RequestResult.Success())
    }
}
