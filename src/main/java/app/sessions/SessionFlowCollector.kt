/*
 * Collects the repository's invalidationFlow with a collector built from the repository and 2;
 * invoke suspends until collection ends.
 */
package app.sessions

import kotlinx.coroutines.CoroutineScope

class SessionFlowCollector(private val repository: SessionRepository)
{
    suspend operator fun invoke(scope: CoroutineScope) {
        val flow = repository.invalidationFlow
        flow.collect(Ic.n_2(repository, 2))
    }
}
