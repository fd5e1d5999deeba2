package app.search.config2

import android.view.accessibility.AccessibilityManager
import androidx.core.view.accessibility.AccessibilityManagerCompat

/**
 * Hands touch exploration changes on to [handler]. Two wrappers of one handler are equal, so a
 * new wrapper removes the one that was added.
 */
class TouchExplorationListener(
    @JvmField val handler: AccessibilityManagerCompat.TouchExplorationStateChangeListener?
) : AccessibilityManager.TouchExplorationStateChangeListener {
    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        handler?.onTouchExplorationStateChanged(enabled)
    }

    override fun equals(other: Any?): Boolean = other is TouchExplorationListener && other.handler == handler

    override fun hashCode(): Int = handler.hashCode()
}
