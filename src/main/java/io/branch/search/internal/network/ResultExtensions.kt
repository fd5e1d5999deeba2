package io.branch.search.internal.network

import io.branch.search.internal.util.Outcome
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.internal.connection.RealCall
import org.json.JSONObject

/**
 * Failure and success both return their JSON, so the result no longer shows which kind of outcome
 * it was; a failure that carries a [io.branch.search.internal.LocalError] gives it as "error".
 */
internal fun Outcome.toJsonObject(): JSONObject = when (this) {
    is Outcome.Failure<*> -> value as? JSONObject ?: JSONObject().put("error", value.toString())
    is Outcome.Success<*> -> value as JSONObject
}

internal suspend fun Call.awaitResponse(): Response = suspendCancellableCoroutine { continuation ->
    val call = this@awaitResponse as RealCall
    call.enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) {
            continuation.resume(response)
        }

        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }
    })

    // Cancelling the coroutine also cancels the HTTP call.
    continuation.invokeOnCancellation {
        call.cancel()
    }
}
