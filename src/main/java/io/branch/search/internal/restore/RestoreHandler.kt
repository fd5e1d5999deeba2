package io.branch.search.internal.restore

/**
 * What the crash loop handler runs when it finds the app crashing in a loop.
 */
internal interface RestoreHandler {
    fun recover()
}
