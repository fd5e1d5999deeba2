@file:JvmName("CancellationSignalKt")

package io.branch.search.internal.workflow

import android.os.CancellationSignal
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * The signal is canceled along with the token, or right away if the token is already canceled.
 */
internal fun CancellationToken.toCancellationSignal(): androidx.core.os.CancellationSignal {
    return androidx.core.os.CancellationSignal().also { signal ->
        addListener(signal::cancel)
    }
}


/**
 * Awaits an async block with coroutine cancellation support.
 */
internal suspend fun <T> awaitWithToken(
    token: CancellationToken,
    dispatcher: CoroutineDispatcher,
    block: suspend CoroutineScope.() -> T
): T {
    // coroutineScope suspends until the async child finishes, and canceling the caller also
    // cancels the child.
    return coroutineScope {
        val deferred = async(dispatcher, block = block)

        // The listener is never removed, so a later cancel reaches an already finished Deferred.
        token.addListener { deferred.cancel() }

        deferred.await()
    }
}

internal fun CancellationSignal.toCancellationToken(): CancellationToken {
    val token = CancellationToken()
    // The token is canceled whenever the Android signal is canceled.
    setOnCancelListener { token.cancel() }
    return token
}
