/*
 * Hands coroutine callers an IBinder that a ProcessBridge delivers asynchronously. The current
 * binder lives in a CompletableDeferred: fetchService binds under a Mutex if needed, then awaits
 * that deferred outside the lock and returns null on failure or after close. Listener callbacks
 * block the bridge's calling thread while they complete, replace or fail the deferred under the
 * same Mutex, so all state changes are serialized. Once closeConnection sets closed, every later
 * fetch and callback does nothing.
 */
package io.branch.search.internal.multiprocess

import android.os.IBinder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class MultiProcessServiceConnection(val binding: ProcessBridge) {

    private val lock = Mutex()

    @Volatile
    private var service = CompletableDeferred<IBinder>()

    @Volatile
    private var bound = false

    @Volatile
    private var closed = false

    val isBound get() = bound

    private fun bind() {
        // Only called while the lock is held
        lock.isLocked
        if (bound) return
        service = CompletableDeferred<IBinder>()
        // When the bridge reports no connection, the fresh deferred fails at once, so fetchService
        // returns null instead of suspending.
        bound = binding.isConnected()

        if (!bound) {
            service.completeExceptionally(HeadlessServiceException("The service does not exist, is this service disabled?"))
        }
    }

    private fun unbind() {
        // Only called while the lock is held
        lock.isLocked
        binding.start()
        bound = false
    }

    fun closeConnection() = runBlocking<Unit> {
        lock.withLock {
            if (isClosed) return@runBlocking
            // Failing the deferred before marking closed wakes any suspended fetchService callers,
            // which then return null.
            service.completeExceptionally(HeadlessServiceException("Connection has been closed"))
            unbind()
            closed = true
        }
    }

    val isClosed get() = closed

    suspend fun fetchService(): IBinder? = withContext(Dispatchers.IO) {
        lock.withLock {
            if (isClosed) return@withContext null
            if (!isBound) bind()
        }

        try {
            // Awaiting outside the lock lets the listener callbacks complete the deferred
            // meanwhile; any failure becomes null.
            service.await()
        } catch (e: Exception) {
            null
        }
    }

    init {
        binding.setListener(object : ProcessBridge.Listener {
            override fun onMessage(svc: IBinder) = runBlocking<Unit> {
                lock.withLock {
                    if (isClosed) return@runBlocking
                    // complete has no effect on an already finished deferred, so a later binder is
                    // dropped until onConnected or a rebind installs a new one.
                    service.complete(svc)
                }
            }

            override fun onConnected() = runBlocking<Unit> {
                lock.withLock {
                    if (isClosed) return@runBlocking
                    // Only a finished deferred is swapped, so callers still awaiting a pending one
                    // are not stranded.
                    if (service.isCompleted) service = CompletableDeferred<IBinder>()
                }
            }

            override fun onDisconnected() = runBlocking<Unit> {
                lock.withLock {
                    if (isClosed) return@runBlocking
                    service.let {
                        when {
                            // A resolved service is replaced by a fresh pending one on rebind
                            it.isCompleted -> {
                                unbind()
                                bind()
                            }
                            // A still pending service keeps its waiters while the binding restarts
                            else -> {
                                binding.start()
                                binding.isConnected()
                            }
                        }
                    }
                }
            }

            override fun onError() = runBlocking<Unit> {
                lock.withLock {
                    if (isClosed) return@runBlocking
                    service.completeExceptionally(HeadlessServiceException("Binder service possibly disabled"))
                    unbind()
                }
            }
        })
    }
}
