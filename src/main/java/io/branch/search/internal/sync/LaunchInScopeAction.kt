package io.branch.search.internal.sync

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps a suspending action so it can be passed where a plain () -> Unit is expected.
 */
internal class LaunchInScopeAction(
        private val action: suspend CoroutineScope.() -> Unit
) : () -> Unit {

    fun launchInScope() {
        runBlocking { action() }
    }

    override fun invoke() {
        launchInScope()
    }
}
