package io.branch.search.internal.multiprocess

import android.database.Cursor
import android.database.MatrixCursor
import android.os.Bundle
import android.os.Parcelable
import io.branch.search.internal.RequestResult
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import io.branch.search.internal.workflow.CancellationToken
import analytics.bridge.RequestCallback
import analytics.bridge.ResultFactory

/**
 * The crash scope.
 */
internal val crashScope = CoroutineScope(CoroutineName("Crash scope"))

/**
 * Converts the result to a [Cursor].
 */
internal fun createCursor(
    route: ProviderRoute<*>,
    result: List<Parcelable>,
    error: RequestResult?
): Cursor = buildCursor(route, result, error)

/**
 * Delivers the result to [callback] on the main thread. A failure in the callback is
 * rethrown from a new coroutine in [crashScope].
 */
internal suspend fun dispatchResult(
    pair: Pair<List<Parcelable>, RequestResult?>,
    callback: RequestCallback
) = withContext(Dispatchers.Main) {
    try {
        val result = ResultFactory.of(pair.first, pair.second)
        callback.onResults(result)
    } catch (e: Throwable) {
        // The throw happens in a new coroutine in crashScope, so dispatchResult itself returns
        // normally. The failure is then reported as an uncaught exception on the main thread
        // instead of reaching the caller.
        crashScope.launch(Dispatchers.Main) {
            throw e
        }
    }
}

private fun buildCursor(
    route: ProviderRoute<*>,
    result: List<Parcelable>,
    error: RequestResult?
): Cursor {
    // An error gives exactly one row in a single "error" column and drops all results. Otherwise
    // there is one column named by route.segment with one row per item, so an empty result gives a
    // cursor with no rows.
    return if (error != null) {
        MatrixCursor(arrayOf("error")).apply {
            addRow(arrayOf(error.asBytes))
        }
    } else {
        MatrixCursor(arrayOf(route.segment)).apply {
            result.forEach {
                addRow(arrayOf(it.asBytes))
            }
        }
    }
}

/**
 * Builds the cursors the search process's provider answers with.
 */
internal object CursorFactory {
    /** The cursor of [route] with one row per [header] item, or the single error row of [result]. */
    fun toCursor(route: ProviderRoute<*>, header: List<Parcelable>, result: RequestResult?): Cursor =
        createCursor(route, header, result)
}

/**
 * Answers a query of the search process's provider: runs [block] on the calling binder thread, for
 * at most [timeoutMs] and until [token] is cancelled, and turns what it returns into [matched]'s
 * cursor: one row per Parcelable of a list (or the one Parcelable), or the error row of a failed
 * [RequestResult] or of what the block threw. The block gets the extras that the cursor carries
 * back, such as the request id of its tracking session.
 */
internal fun buildCursor(
    matched: Route,
    timeoutMs: Int,
    token: CancellationToken,
    block: suspend (Bundle) -> Any?
): Cursor {
    // The provider's query routes are all provider routes.
    val route = matched as ProviderRoute<*>
    val extras = Bundle()
    val cursor = try {
        val result = runBlocking {
            val job = coroutineContext.job
            token.addListener { job.cancel() }
            withTimeout(timeoutMs.toLong()) { block(extras) }
        }
        when (result) {
            is RequestResult -> createCursor(route, emptyList(), result.takeUnless { it is RequestResult.Success })
            is Parcelable -> createCursor(route, listOf(result), null)
            is List<*> -> createCursor(route, result.filterIsInstance<Parcelable>(), null)
            else -> createCursor(route, emptyList(), null)
        }
    } catch (e: Throwable) {
        createCursor(route, emptyList(), RequestResult.fromThrowable(e))
    }
    cursor.extras = extras
    return cursor
}
