/*
 * Turns one finished search run into a RunInfo with a name, app key, success flag, duration,
 * session id, failure reason and evaluation details. One secondary constructor takes a
 * TrackingSession and fixes caseIndex at 2. The other takes a SearchMode, lists end before start
 * but passes them in start-then-end order, and wraps the raw info in a Ref. When no name is given,
 * caseIndex selects SEARCH, ZERO_STATE or AUTO_SUGGEST.
 */
package search.result

import app.expression.RunInfo as EvaluationDetails
import app.expression.ExpressionException
import kotlinx.coroutines.TimeoutCancellationException
import search.suggest.RequestData
import search.suggest.SearchMode
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

class SearchStatusBuilder(
    private val name: String?,
    private val source: RequestData,
    private val result: Result<Any?>,
    private val allowed: Boolean,
    private val startTime: Long,
    private val endTime: Long,
    private val ref: Ref.ObjectRef<EvaluationDetails>,
    private val caseIndex: Int
) : () -> RunInfo {

    /**
     * With caseIndex 2, an unnamed run built through this form is recorded as AUTO_SUGGEST.
     */
    constructor(
        name: String?,
        source: TrackingSession,
        result: Result<Any?>,
        allowed: Boolean,
        startTime: Long,
        endTime: Long,
        ref: Ref.ObjectRef<EvaluationDetails>
    ) : this(name, source, result, allowed, startTime, endTime, ref, 2)

    /**
     * The form the search jobs record a run by: the workflow that ran, whether the caller's scope
     * was still active, the run info (null when not recorded) and the mode (SEARCH 0, ZERO_STATE
     * 1, any other AUTO_SUGGEST).
     */
    constructor(
        request: RequestData,
        operation: String?,
        result: Result<Any?>,
        cancelled: Boolean,
        end: Long,
        start: Long,
        info: Any?,
        entryMode: SearchMode = SearchMode.SEARCH
    ) : this(
        operation, request, result, cancelled, start, end,
        Ref.ObjectRef<EvaluationDetails>().apply { element = info as EvaluationDetails? },
        when (entryMode) {
            SearchMode.SEARCH -> 0
            SearchMode.ZERO_STATE -> 1
            else -> 2
        }
    )

    init {
        SearchMode.PRIORITY_ORDER
    }

    /**
     * The run counts as a success only when result succeeded and allowed is true; on success the
     * reason is null.
     */
    override fun invoke(): RunInfo {
        return RunInfo(
            name ?: when (caseIndex) {
                0 -> "SEARCH"
                1 -> "ZERO_STATE"
                else -> "AUTO_SUGGEST"
            },
            (source as TrackingSession).appKey,
            result.isSuccess && allowed,
            endTime - startTime,
            source.sessionId,
            result.exceptionOrNull()?.let {
                // Timeout is tested first because TimeoutCancellationException is a
                // CancellationException; swapping the branches would label timeouts Cancelled.
                when (it) {
                    is TimeoutCancellationException -> {
                        "Timedout"
                    }
                    is CancellationException -> {
                        "Cancelled"
                    }
                    is ExpressionException -> {
                        // Only the direct cause is checked, so a wrapped timeout or cancellation
                        // gets the same label as a direct one.
                        when (it.cause) {
                            is TimeoutCancellationException -> {
                                "Timedout"
                            }
                            is CancellationException -> {
                                "Cancelled"
                            }
                            else -> {
                                it.message
                            }
                        }
                    }
                    else -> {
                        // A null message leaves the reason null even though the run failed.
                        it.message
                    }
                }
            },
            ref.element
        )
    }
}
