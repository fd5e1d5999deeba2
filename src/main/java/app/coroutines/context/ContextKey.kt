package app.coroutines.context

/**
 * Marks a coroutine context element's key.
 */
interface ContextKey
