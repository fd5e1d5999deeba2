/*
 * Illegal state error for interprocess calls, with an optional cause.
 */
package io.branch.search.internal.multiprocess

internal class IpcStateException(
    message: String,
    cause: Throwable? = null
) : IllegalStateException(message, cause)
