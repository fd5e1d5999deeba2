package io.branch.search.internal.multiprocess

/**
 * A request had nothing to answer with: the search is not synced yet, or found no results.
 */
internal class EmptyResultException : IllegalStateException("No results")
