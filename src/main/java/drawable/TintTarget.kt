package drawable

import android.graphics.drawable.Drawable
import tint.TintItem

/** A drawable whose tint follows the tints of its layers. */
abstract class TintTarget : Drawable() {
    @JvmField val items = ArrayList<TintItem>()
}
