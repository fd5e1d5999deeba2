/*
 * Runs one of two jobs picked by kind on the target, and does nothing for any other kind. Kind 11
 * updates the process lifecycle owner's registry from its activity counters, sending pause before
 * stop. Kind 10 fetches font info, builds an emoji metadata repository from it, and reports either
 * the repository or the failure to the loader's callback. Both outcomes end in cleanUp. Every read
 * of the callback happens under the loader's lock because another thread may clear it.
 */
package app.task2

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.emoji2.text.FontRequestEmojiCompatConfig.FontRequestMetadataLoader
import androidx.core.graphics.TypefaceCompat

/**
 * TaskDispatcher's kinds 11 and 10, copies of the lifecycle library's delayed pause/stop runnable and
 * of emoji2's font metadata load, which read those libraries' private and package-private members (the
 * Kotlin backend cannot reach them from another package); nothing in the project creates those kinds. Kept here whole, left out of the build.
 */
class TaskDispatcherLib(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            10 -> loadMetadata()
            11 -> {
                val instance = ProcessLifecycleOwner.get()
                val owner = this.target as ProcessLifecycleOwner
                // Pause is sent only when no activity is resumed. For example, resumed 0 and
                // started 1 gives a pause but no stop.
                if (owner.mResumedCounter == 0) {
                    owner.mPauseSent = true
                    owner.mRegistry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE)
                }
                // mPauseSent is required, so stop never goes out before pause in the same run.
                if (owner.mStartedCounter == 0 && owner.mPauseSent) {
                    owner.mRegistry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP)
                    owner.mStopSent = true
                }
            }
        }
    }
    /**
     * Any throwable from fetching, mapping or building, including the RuntimeExceptions thrown
     * here, goes to the catch block and ends in onFailed.
     */
    private fun loadMetadata() {
        val config = this.target as FontRequestMetadataLoader
        // A callback that is already null means there is no one to tell, so the fetch is skipped
        // entirely.
        synchronized(config.mLock) {
            if (config.mCallback == null) return
        }
        try {
            val result = config.retrieveFontInfo()
            val code: Int = result.resultCode
            if (code == 2) {
                synchronized(config.mLock) {
                }
            }
            // Any non-zero result code becomes a failure carrying that code in its message.
            if (code != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($code)")
            }

            var typeface: Typeface?
            var metadataRepo: androidx.emoji2.text.MetadataRepo? = null
            // The trace sections are nested and each finally ends one, so begin and end stay
            // paired even when building throws.
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                typeface = TypefaceCompat.createFromFontInfo(config.mContext, null, arrayOf(result), 0)
                val buffer: MappedByteBuffer? = (config.mContext as android.content.Context).mapUriToBuffer(result.uri)
                // A missing buffer or typeface is treated like a failed fetch and reported through
                // onFailed.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }

                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")

                    metadataRepo = androidx.emoji2.text.MetadataRepo.create(
                        typeface,
                        buffer
                    )
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The callback is read again under the lock because it may have been cleared during
            // the load; metadataRepo is non-null here since create either assigned it or threw.
            synchronized(config.mLock) {
                if (config.mCallback != null) {
                    config.mCallback!!.onLoaded(metadataRepo!!)
                }
            }
            // cleanUp runs after success and after failure alike.
            config.cleanUp()
        } catch (throwable: Throwable) {
            synchronized(config.mLock) {
                if (config.mCallback != null) {
                    config.mCallback!!.onFailed(throwable)
                }
            }
            config.cleanUp()
        }
    }
}
