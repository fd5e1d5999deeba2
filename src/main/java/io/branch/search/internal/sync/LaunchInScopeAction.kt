/*
 * Adapts a suspend action into a no-argument function that fires it in the background.
 */
package io.branch.search.internal.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

internal class LaunchInScopeAction(
        private val action: suspend CoroutineScope.() -> Unit
) : () -> Unit {

    fun launchInScope() {
        // Each call builds a fresh, unparented scope, so invoke returns without waiting.
        CoroutineScope(Dispatchers.Default).launch { action() }
    }

    override fun invoke() {
        launchInScope()
    }
}
