/*
 * Raises per-table version counters held as an IntArray in a shared state holder, by copying the
 * array and swapping the copy in.
 */
package app.config

import flow.MutableStateHolder

/** Functions of DelegatingAdapter that nothing in the app calls, kept whole. */
class DelegatingAdapterLib {

    @JvmField
    var delegate: Any? = null

    /**
     * Index i is raised when the set contains i; ids out of range and null are ignored, and an
     * empty set changes nothing. Example: [3,0,7] with {0,2} becomes [4,0,8].
     */
    fun incrementTableVersions(tables: Set<Int?>) {
        if (tables.isEmpty()) {
            return
        }

        var compareAndSet: Boolean
        do {
            val delegate = delegate as MutableStateHolder

            val currentState = delegate.currentValue()

            val stateArray = currentState as IntArray

            // A fresh array each pass leaves the state that was read unchanged.
            val newState = IntArray(size = stateArray.size)

            for (idx in stateArray.indices) {
                val currentVersion = stateArray[idx]
                newState[idx] = if (tables.contains(idx)) {
                    currentVersion + 1
                } else {
                    currentVersion
                }
            }
            // Fails when another writer changed the state after it was read; the loop then reads
            // it again and recomputes.
            compareAndSet = delegate.compareAndSet(
                currentState,
                newState
            )
        } while (!compareAndSet)
    }
}
