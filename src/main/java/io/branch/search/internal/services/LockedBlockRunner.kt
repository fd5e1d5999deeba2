package io.branch.search.internal.services

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A simple callback that will acquire the lock before proceeding with the block execution.
 */
internal class LockedBlockRunner(val lock: ReentrantLock) : ServiceCallback {

    override fun onResult(block: () -> Unit) {
        // Runs the block while holding the lock, which is released even if the block throws.
        lock.withLock { block() }
    }
}
