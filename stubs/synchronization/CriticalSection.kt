// Firebase datatransport's critical section (not served): work done under the store's lock.
package synchronization

fun interface CriticalSection {
    fun execute(): Any?
}
