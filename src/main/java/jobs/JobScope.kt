package jobs

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine scope whose context the [JobFactory] makes.
 */
class JobScope(factory: JobFactory) : CoroutineScope {
    override val coroutineContext: CoroutineContext = factory.create()
}
