package accessibility

import android.view.accessibility.AccessibilityManager
import app.js.coroutine.AccessibilityUtils
import logging.Logger

/**
 * Keeps AccessibilityUtils.talkbackEnabled current: TalkBack counts as on while accessibility and
 * touch exploration are both enabled.
 */
class TalkbackStateListener : AccessibilityManager.TouchExplorationStateChangeListener {
    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        AccessibilityUtils.talkbackEnabled = enabled && AccessibilityUtils.accessibilityManager?.isEnabled == true
        Logger.info("AccessibilityUtils", "talkback changed: ${AccessibilityUtils.talkbackEnabled}")
    }
}
