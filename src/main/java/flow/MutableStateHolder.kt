package flow

import flowcollect.ValueCollector
import kotlinx.coroutines.flow.MutableStateFlow

/** A state value that collectors follow and that is changed by compare-and-set. */
class MutableStateHolder(initial: Any?) {
    private val state = MutableStateFlow(initial)

    fun currentValue(): Any? = state.value

    fun compareAndSet(expect: Any?, update: Any?): Boolean = state.compareAndSet(expect, update)

    suspend fun collect(collector: ValueCollector): Nothing {
        state.collect { collector.emit(it) }
    }
}
