package jobs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Makes the context of a [JobScope]: a supervisor job, so one failing child leaves the others
 * running, on the default dispatcher.
 */
class JobFactory {
    fun create(): CoroutineContext = SupervisorJob() + Dispatchers.Default
}
