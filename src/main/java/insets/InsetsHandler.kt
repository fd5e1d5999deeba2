package insets

import android.view.Window
import android.view.WindowInsets

/** Applies a window's current insets once its decor view has them. */
abstract class InsetsHandler(@JvmField val window: Window) {
    abstract fun applyInsets(insets: WindowInsets)
}
