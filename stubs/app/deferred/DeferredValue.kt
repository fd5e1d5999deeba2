// Stand-in for Firebase's deferred component (firebase-components' Deferred, as the refused
// firebase-config gets it): the component once it is available, null before.
package app.deferred

class DeferredValue(@Volatile @JvmField var provided: Any? = null) {
    fun get(): Any? = provided
}
