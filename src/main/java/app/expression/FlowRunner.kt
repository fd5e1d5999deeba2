package app.expression

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.Channel

/**
 * A started workflow: the channel of the values it sends, the job that ends with its result, and
 * the RunInfo that it completes with.
 */
class FlowRunner(
    val channel: Channel<Any?>,
    val statusJob: Deferred<Any?>,
    val results: CompletableDeferred<Any?>,
) {
    /** The run's result, once the workflow completes it. */
    val sink: Deferred<Any?>
        get() = statusJob

    /** [sink], under the name the search jobs read it by. */
    val output: Deferred<Any?>
        get() = statusJob

    /** The RunInfo that the run completes with, as the search jobs read it. */
    val runInfo: Deferred<Any?>
        get() = results

    /** [runInfo], under the name the autosuggest run reads it by. */
    val emitter: Deferred<Any?>
        get() = results
}
