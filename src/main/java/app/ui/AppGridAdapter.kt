package app.ui

import android.view.accessibility.AccessibilityManager
import androidx.core.view.accessibility.AccessibilityManagerCompat

/**
 * The app grid's accessibility state: the handler told when touch exploration turns on or off,
 * registered while the grid is attached.
 */
open class AppGridAdapter(@JvmField val accessibilityManager: AccessibilityManager?) {
    @JvmField var touchExplorationHandler: AccessibilityManagerCompat.TouchExplorationStateChangeListener? = null
    @JvmField var isAttachedToWindow = false
}
