package app.search

import androidx.lifecycle.B_2
import androidx.lifecycle.C_2
import androidx.lifecycle.D_2
import androidx.lifecycle.E_2
import app.async.TaskRunner
import app.util2.CommonUtils

/**
 * LiveData which derives its state from a different LiveData and defaultValue.
 * This LiveData delivers the derived state after applying the transform function.
 */
open class TransformLiveData<T, U>(@JvmField val defaultValue: T, @JvmField val transform: q.a<U, T>) :
    D_2<T>() {
    @JvmField
    var currentSource: E_2<U>? = null

    /**
     * Returns defaultValue until a source is set; after that the transform runs on the source's
     * current value on every call, with nothing cached.
     */
    final override fun d(): T? {
        val source: B_2<U>? = currentSource
        if (source == null) {
            return defaultValue
        }
        return transform.apply_2(source.d())
    }

    fun setLiveDataSource(liveDataSource: E_2<U>) {
        // Detaches the previous source before switching, so only one source feeds this value.
        currentSource?.let {
            @Suppress("UNCHECKED_CAST")
            val observer = l.c(it) as C_2<U>?
            if (observer != null) {
                observer.a.i(observer)
            }
        }

        // Stored at once, so d() reads the new source even before the main-thread task runs.
        currentSource = liveDataSource
        CommonUtils.runOnMainThread(TaskRunner(29,this, liveDataSource))
    }
}
