package io.branch.search.internal.multiprocess

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.RemoteException
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The [SingleCallStrategy] is a routing strategy (see [ProviderRoute]) where concurrent requests for the
 * same path share a single call to [ContentProviderClient.query].
 *
 * This strategy is non blocking: waiters will be notified of the result by the callback.
 */
internal class SingleCallStrategy {

    /**
     * Awaiters that will be notified when the query completes, all at once.
     */
    private val listeners = HashMap<String, MutableList<(Any) -> Unit>>()

    /**
     * The mutex guarding [listeners].
     */
    private val mutex = Mutex()

    /**
     * Runs the query asynchronously, sending the response to all the listeners awaiting the same path.
     * Only the first listener registered for a path triggers the actual query.
     */
    fun <T> queryAsync(context: Context, uri: Uri, handler: suspend (Cursor) -> T, listener: (T) -> Unit): Job =
        BranchScopes.appScope.launch {
            // A null path becomes the empty string, so all URIs without a path share one key and
            // one query.
            val path = uri.path.orEmpty()
            // Registering before querying lets later callers for the same path join this list
            // instead of issuing their own IPC call.
            val isFirst = registerListener(path, listener)
            if (isFirst) {
                // Declared outside the lambda so it can be closed after the handler has consumed
                // the cursor.
                var client: ContentProviderClient? = null
                // The second value of the pair is not used here.
                val cursor = CallDispatcher.retry {
                    try {
                        // With an unstable client, a crash in the provider process reaches this
                        // process as an exception instead of killing it too.
                        client = context.contentResolver.acquireUnstableContentProviderClient(uri)
                        val msg = "IPC query $uri - start"
                        val stopwatch = BranchLogger.startTimer(LogCategory.ContentProviderRequests)
                        // Recorded only to annotate the timing log. The throwable is rethrown so
                        // the outer catches still turn it into an error cursor.
                        var failure: String? = null
                        try {
                            // A null cursor becomes an error cursor flagged true, like a
                            // RemoteException. Other throwables are flagged false.
                            client?.query(
                                uri,
                                null,
                                null,
                                null,
                                null,
                                CancellationSignal()
                            )?.let { Pair(it, false) }
                                ?: Pair(ProviderRoute.toErrorCursor(Exception("$uri returned null cursor")), true)
                        } catch (throwable: Throwable) {
                            failure = throwable.javaClass.simpleName
                            throw throwable
                        } finally {
                            // Runs on both success and failure, so each query logs exactly one
                            // timing entry.
                            stopwatch.lap(msg + (failure?.let { " FAILING with $it" } ?: ""))
                        }
                    } catch (remoteException: RemoteException) {
                        BranchLogger.logInfo(LogCategory.ContentProviderRequests, "A RemoteException occurred on query for $uri")
                        Pair(ProviderRoute.toErrorCursor(remoteException), true)
                    } catch (genericException: Throwable) {
                        Pair(ProviderRoute.toErrorCursor(genericException), false)
                    }
                }

                // use closes the cursor whether the handler returns or throws.
                val response = try {
                    cursor.use { handler(it) }
                } catch (throwable: Throwable) {
                    // Drop the waiters for this path so later callers start a new query.
                    mutex.withLock { listeners.remove(path) }
                    throw throwable
                } finally {
                    client?.close()
                }

                // Listeners that registered while the query was running also get this response.
                // Any caller arriving after the removal starts a new query.
                sendResponse(path, response)
            }
        }

    /**
     * Removes the listeners waiting on [path] and delivers [result] to each of them.
     */
    suspend fun <T> sendResponse(path: String, result: T) {
        // Removal happens under the lock so each list is delivered once. Callbacks run after the
        // lock is released, so a listener may re-enter queryAsync.
        val pending = mutex.withLock {
            listeners.remove(path)
        }
        // Assumes every listener registered on a path accepts the same result type T.
        pending?.map { it as (T) -> Unit }?.forEach { it(result) }
    }

    /**
     * Registers a new listener for this path, returning true only if this is the first one.
     */
    private suspend fun <T> registerListener(path: String, listener: (T) -> Unit): Boolean {
        return mutex.withLock {
            val existing = listeners[path]
            // Creating the list and adding to it in one locked block means only one caller per
            // path sees isFirst until sendResponse removes the list.
            val (isFirst, owners) = if (existing == null) {
                val created = ArrayList<(Any) -> Unit>()
                listeners[path] = created
                true to created
            } else {
                false to existing
            }
            owners.add(listener as (Any) -> Unit)
            isFirst
        }
    }

    /**
     * Query as a suspendable function for one-shot calls.
     */
    suspend fun query(context: Context, timeout: Long, uri: Uri, handler: suspend (Cursor) -> Any?): Any? {
        return suspendCancellableCoroutine<Any?> { continuation ->
            queryAsync(
                context = context,
                uri = uri,
                handler = handler,
                listener = { result ->
                    continuation.resume(result) {
                        // Runs only if the waiting coroutine was already cancelled; the result is
                        // then dropped.
                        BranchLogger.logInfo(LogCategory.ContentProviderRequests, "Handle cancellation")
                    }
                }
            )
        }
    }
}
