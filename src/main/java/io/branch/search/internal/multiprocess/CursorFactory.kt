package io.branch.search.internal.multiprocess

import android.database.Cursor
import android.database.MatrixCursor
import android.os.Parcelable
import io.branch.search.internal.RequestResult
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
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
