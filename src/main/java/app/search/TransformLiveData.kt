package app.search

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.async.TaskRunner
import app.util2.CommonUtils

/**
 * LiveData which derives its state from a different LiveData and defaultValue.
 * This LiveData delivers the derived state after applying the transform function.
 */
open class TransformLiveData<T, U>(@JvmField val defaultValue: T, @JvmField val transform: Function<U, T>) :
    MediatorLiveData<T>() {
    @JvmField
    var currentSource: LiveData<U>? = null

    /**
     * Returns defaultValue until a source is set; after that the transform runs on the source's
     * current value on every call, with nothing cached.
     */
    final override fun getValue(): T? {
        val source: LiveData<U>? = currentSource
        if (source == null) {
            return defaultValue
        }
        return transform.apply(source.value)
    }

    fun setLiveDataSource(liveDataSource: LiveData<U>) {
        // Detaches the previous source before switching, so only one source feeds this value.
        currentSource?.let { removeSource(it) }

        // Stored at once, so getValue() reads the new source even before the main-thread task runs.
        currentSource = liveDataSource
        CommonUtils.runOnMainThread(TaskRunner(29,this, liveDataSource))
    }
}
