/*
 * Keeps one service connection owner while the providers are active and releases it when they are
 * not. The active flag flips at once under the lock, but the binding, observing and activation
 * work waits until the user is unlocked, then runs on the main dispatcher under the same lock.
 */
package io.branch.search.internal.multiprocess

import android.content.Context
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers

/** Manages the service binders for all the providers. */
internal class ConnectionManager(
    private val context: Context,
    private val delegate: ContentProviderRequests,
    private val guard: UserUnlockWatcher,
    private val lifecycleNotifier: LifecycleNotifier
) {
    private fun createOwner(): ServiceConnectionOwner {
        return ServiceConnectionOwner(
            MultiProcessServiceConnection(BranchSearchServiceConnection(context))
        )
    }

    @Volatile
    private var active = false

    private var owner: ServiceConnectionOwner? = null

    private val lock = ReentrantLock()

    init {
        owner = createOwner()
        // The active flag starts false, so this call always goes ahead, and the owner built just
        // above is kept rather than recreated.
        setActive(true)
    }

    /** Whether the providers are active. */
    fun isActive() = active

    /** Set the providers to be active / not. */
    fun setActive(enabled: Boolean) {
        lock.withLock {
            // Asking for the current state returns early, so repeated calls schedule no work.
            if (enabled == active) {
                return
            }
            active = enabled
        }
        guard.runWhenUnlocked(Dispatchers.Main) {
            lock.withLock {
                if (enabled) {
                    if (owner == null) {
                        owner = createOwner()
                    }
                    lifecycleNotifier.startObserving()
                    delegate.activate()
                } else {
                    // Shutdown reverses the startup order: deactivate, stop observing, then
                    // release the binding.
                    delegate.deactivate()
                    lifecycleNotifier.stopObserving()
                    owner?.close()
                    owner = null
                }
            }
        }
    }
}
