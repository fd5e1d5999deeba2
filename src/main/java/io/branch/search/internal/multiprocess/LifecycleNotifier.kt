/*
 * Relays process-wide foreground and background events to the delegate and manages the impressions
 * buffer along the way. Once startObserving registers this observer, ON_RESUME and ON_START go to
 * the delegate, and ON_START also resumes tracking. ON_STOP flushes the buffered encounters to the
 * delegate.
 */
package io.branch.search.internal.multiprocess

import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import io.branch.search.internal.EntityTracker
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Observes the process lifecycle through [ProcessLifecycleOwner] and forwards the events to the delegate.
 */
internal class LifecycleNotifier(private val delegate: LinkEventListener, private val impressionsBuffer: EntityTracker) : LifecycleObserver {

    fun startObserving() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun stopObserving() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        BranchLogger.logInfo(LogCategory.ProcessLifecycle, "Stopped observing (sending ON_STOP)")
        // After the observer is removed, no further ON_STOP will arrive, so the pending encounters
        // are flushed here instead.
        sendEncounters()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @MainThread
    fun onResume() {
        BranchLogger.logInfo(LogCategory.ProcessLifecycle, "ON_RESUME")
        delegate.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @MainThread
    fun onStart() {
        BranchLogger.logInfo(LogCategory.ProcessLifecycle, "Foreground (ON_START)")
        delegate.onStart()
        impressionsBuffer.resumeAll()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @MainThread
    fun onStop() {
        BranchLogger.logInfo(LogCategory.ProcessLifecycle, "Background (ON_STOP)")
        sendEncounters()
    }

    fun sendEncounters() {
        // The buffer is stopped, read, delivered and only then cleared, so the delegate receives
        // the data before it is discarded.
        impressionsBuffer.stopAll()
        val encounters = impressionsBuffer.trackingData
        delegate.onAppEvent(encounters)
        impressionsBuffer.clearAll()
    }
}
