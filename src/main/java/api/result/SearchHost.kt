package api.result

/**
 * Holds the search library's debug switches that are on.
 */
interface SearchHost
