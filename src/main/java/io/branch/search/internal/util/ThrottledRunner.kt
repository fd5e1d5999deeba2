/*
 * Runs submitted actions on a scope at most once per interval and keeps only the newest waiting
 * action. submit emits into a shared flow under a mutex, and the collector started in init drains
 * that flow.
 */
package io.branch.search.internal.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ThrottledRunner(interval: Long, capacity: Int, scope: CoroutineScope) {

    private val mutex = Mutex()
    private val channel = MutableSharedFlow<() -> Unit>(capacity, 1, BufferOverflow.DROP_OLDEST)
    private var active: Boolean = true

    /**
     * This starts at construction time, so even the first action waits out what remains of the
     * interval.
     */
    private var lastTimestamp = System.currentTimeMillis()

    init {
        // A newer action cancels one that is still waiting for its interval.
        channel.mapLatest { action ->
            val waitInterval = interval - (System.currentTimeMillis() - lastTimestamp)
            if (waitInterval > 0) delay(waitInterval)
            action()
            lastTimestamp = System.currentTimeMillis()
        }.launchIn(scope)
    }

    fun submit(action: () -> Unit) {
        runBlocking {
            mutex.withLock {
                if (active) channel.emit(action)
            }
        }
    }
}
