package io.branch.search.internal.sync

import Fc.I_2
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps a suspending action so it can be passed where a plain () -> Unit is expected.
 */
internal class LaunchInScopeAction(
        private val action: suspend CoroutineScope.() -> Unit
) : () -> Unit {

    fun launchInScope() {
        I_2.C { action() }
    }

    override fun invoke() {
        launchInScope()
    }
}
