package flowcollect

/** Receives each value a state holder emits. */
fun interface ValueCollector {
    suspend fun emit(value: Any?)
}
