package app.lifecycle

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.news.LifecycleEventMap
import app.news.NewsListFragment

/**
 * Ties a news list to its fragment's lifecycle. Kind 1 shows the list's banner on ON_RESUME and
 * hides it on ON_PAUSE (LifecycleEventMap's 1 and 2); other events and kinds do nothing.
 */
class LifecycleBinder(private val owner: NewsListFragment, private val kind: Int) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Added after onCreateView sets the adapter, so every event finds it set.
        if (kind != 1) return
        when (LifecycleEventMap.`$SwitchMap$androidx$lifecycle$Lifecycle$Event`[event.ordinal]) {
            1 -> owner.adapter.setBannerVisible(true)
            2 -> owner.adapter.setBannerVisible(false)
        }
    }
}
