/*
 * Runs mappingCollectorJob in the given scope's coroutine context and passes the channel, source
 * and transform straight through. The caller stays suspended until that job returns.
 */
package app.flow

import app.expression.FunctionValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext

internal suspend fun MappingCollector(
    scope: CoroutineScope,
    channel: Channel<Any?>,
    source: ReceiveChannel<Any?>,
    transform: FunctionValue
) {
    return withContext(
        scope.newCoroutineContext(
            scope.coroutineContext
        )
    ) { mappingCollectorJob(channel, source, transform) }
}
