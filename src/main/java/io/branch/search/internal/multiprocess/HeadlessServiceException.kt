package io.branch.search.internal.multiprocess

/**
 * The search process's service could not be reached: it is missing, disabled, or the connection
 * was closed.
 */
internal class HeadlessServiceException(message: String) : IllegalStateException(message)
