package app.coroutine

import app.camera.compat.CompatHelper
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import matching.MatchItem
import report.AppReportHelper

/**
 * The recall block that runStrategyCombine runs blocking: the items whose title matches the query
 * (AppReportHelper.findMatches), in list order; items that are not MatchItems are never matched.
 * It completes without suspending.
 */
class StrategyCombineCoroutine(
    private val recall: CompatHelper,
    private val query: String,
    private val items: List<*>?,
    private val completion: Continuation<*>?
) : (CoroutineScope, Continuation<List<*>>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<List<*>>): Any? =
        AppReportHelper.findMatches(query, items.orEmpty().filterIsInstance<MatchItem>())
}
