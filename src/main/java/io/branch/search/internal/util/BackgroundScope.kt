package io.branch.search.internal.util

import kotlinx.coroutines.CoroutineScope

/**
 * The scope of the search process's background work: the app scope, on the background dispatcher.
 */
internal fun backgroundScope(): CoroutineScope =
    CoroutineScope(BranchScopes.appScope.coroutineContext + BranchScopes.backgroundDispatcher)
