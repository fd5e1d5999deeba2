/*
 * Draws vertical lines over a carousel for the keyline debug view. The constructor sets mode 0, a
 * magenta paint of width 5 and an unmodifiable list of items. On each draw the paint's width is
 * reset from the material keyline width dimension, and one line is drawn per item.
 */
package app.carousel

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.graphics.ColorUtils
import com.google.android.material.R
import com.google.android.material.carousel.CarouselLayoutManager
import java.util.Collections
import androidx.recyclerview.widget.RecyclerView

/**
 * Mode 0 of CarouselDecoration, which nothing creates: a copy of the material carousel's keyline
 * debug decoration (its constructor and draw). Kept whole and left out of the build; the served
 * material 1.2.1 has no carousel.
 */
class CarouselDecorationLib : RecyclerView.ItemDecoration {

    /**
     * Selects the draw branch; only 0 draws anything.
     */
    val mode: Int
    /**
     * Holds the paint that mode 0 draws with.
     */
    val resource: Any
    val payload: Any

    constructor() {
        mode = 0
        val paint = Paint().apply {
            strokeWidth = 5f
            color = -0xff01 // Color.MAGENTA
        }
        resource = paint
        payload = Collections.unmodifiableList(ArrayList<CarouselItem>())
    }

    /**
     * Each line runs at x 0 from the manager's D() down to o minus A(). A blend ratio of 0 keeps
     * the first color, so every line is pure magenta.
     */
    override fun e(canvas: Canvas, parent: RecyclerView) {
        when (mode) {
            0 -> {
                val paint: Paint = resource as Paint
                val maskableFrame = parent.resources.getDimension(R.dimen.m3_carousel_debug_keyline_width)
                paint.strokeWidth = maskableFrame
                @Suppress("UNCHECKED_CAST")
                payload.let { it as List<CarouselItem> }.forEach { _ ->
                    paint.color = ColorUtils.blendARGB(Color.MAGENTA, Color.BLUE, 0f)
                    canvas.drawLine(
                        0F,
                        parent.layoutManager.let { it as CarouselLayoutManager }
                            .D().toFloat(),
                        0F,
                        parent.layoutManager.let { it as CarouselLayoutManager }.let { it.o - it.A() }.toFloat(),
                        paint
                    )
                }
            }
            else -> {}
        }
    }
}
