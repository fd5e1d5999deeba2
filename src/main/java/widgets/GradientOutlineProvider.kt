/*
 * Derives a view's outline from its current size.
 */
package widgets

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Circular outline filling the view's bounds.
 */
class GradientOutlineProvider(private val kind: Int) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // A 100 by 60 view gets an ellipse, not a circle.
        outline.setOval(0, 0, view.width, view.height)
    }
}
