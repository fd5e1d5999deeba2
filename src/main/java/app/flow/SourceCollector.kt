/*
 * Runs collectSourcesJob over the list of sources in the given scope's coroutine context, writing
 * into channel. The caller stays suspended until it returns.
 */
package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext

internal suspend fun SourceCollector(
    scope: CoroutineScope,
    channel: Channel<Any?>,
    sources: List<Any?>
) {
    return withContext(
        scope.newCoroutineContext(
            scope.coroutineContext
        )
    ) { collectSourcesJob(channel, sources) }
}
