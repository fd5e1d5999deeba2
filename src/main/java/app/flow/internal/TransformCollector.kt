package app.flow.internal

import app.expression.FlowRunner
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the filter step (mode 0) and the map step (any other mode).
 */
class TransformCollector(
    private val mode: Int,
) : FlowCollector<Any?> {
    lateinit var transform: RemoteServerConfigFetcher
    /**
     * Must be set before the first emit, or the !! below throws NullPointerException.
     */
    var getArrayContent: FlowCollector<Any?>? = null

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                // Filter: pass the value on only when the transform yields true
                val mark = CoroutineLauncher.runWithContext(transform, value) as FlowRunner
                // Only a result equal to true passes the value on; false, null or any non-Boolean
                // result drops it.
                if (mark.sink.await() == true) {
                    getArrayContent!!.emit(value)
                }
            }
            else -> {
                // Map: pass on the transform's result
                val mark = CoroutineLauncher.runWithContext(transform, value) as FlowRunner
                getArrayContent!!.emit(mark.sink.await())
            }
        }
    }
}
