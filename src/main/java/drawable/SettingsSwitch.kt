package drawable

import android.graphics.drawable.Drawable
import android.animation.ValueAnimator

/**
 * An animated switch drawable: each frame either redraws it whole or moves its layer to the
 * animator's progress, as [updateMode] says.
 */
abstract class SettingsSwitch : Drawable() {
    @JvmField var updateMode: UpdateMode? = null
    @JvmField var compositionLayer: Layer? = null
    @JvmField val progressAnimator = ProgressAnimator()

    /** The layer drawn at a given progress. */
    open class Layer {
        @JvmField var progress = 0f

        open fun setProgress(progress: Float) {
            this.progress = progress
        }
    }

    /** The animator that drives the switch from 0 to 1. */
    class ProgressAnimator : ValueAnimator() {
        fun currentValue(): Float = animatedFraction
    }
}
