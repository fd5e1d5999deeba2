package io.branch.search.internal.multiprocess

/**
 * The library could not start in the search process.
 */
class InitializationException(message: String, cause: Throwable?) : RuntimeException(message, cause)
