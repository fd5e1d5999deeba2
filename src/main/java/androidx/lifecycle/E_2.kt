package androidx.lifecycle

/**
 * A MutableLiveData whose value the callers set with k (on the main thread).
 */
open class E_2 : MutableLiveData<Any?>() {
    fun k(value: Any?) {
        setValue(value)
    }
}
