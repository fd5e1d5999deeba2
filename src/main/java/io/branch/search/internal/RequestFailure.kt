package io.branch.search.internal

/**
 * A request of the search process failed with [message], from [cause] when there was one.
 */
internal class RequestFailure(message: String?, cause: Throwable?) : Exception(message, cause)
