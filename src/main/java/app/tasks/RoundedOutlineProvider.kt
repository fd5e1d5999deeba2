package app.tasks

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Clips a view to its bounds with corners rounded by radius pixels: shape 1 rounds only the top
 * corners, shape 2 only the bottom ones, any other shape all four.
 */
class RoundedOutlineProvider(var radius: Float, var shape: Int) : ViewOutlineProvider() {
    constructor() : this(0f, 0)

    override fun getOutline(view: View, outline: Outline) {
        val r = radius.toInt()
        when (shape) {
            // The rounded rect reaches one radius past the edge that stays square.
            1 -> outline.setRoundRect(0, 0, view.width, view.height + r, radius)
            2 -> outline.setRoundRect(0, -r, view.width, view.height, radius)
            else -> outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
}
