// Stand-in for AndroidX's internal font loading entry, as the tinted attribute reader
// (app.camera.compat.CompatHelper.getFont) names it: it hands on to ResourcesCompat.
package Q0

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat

object FontResolver {
    /** The font resource [id] in [style]; with [isCachedOnly] only an already loaded font. */
    @JvmStatic
    fun loadFont(
        context: Context,
        id: Int,
        value: TypedValue,
        style: Int,
        callback: ResourcesCompat.FontCallback?,
        isRequestFromLayoutInflator: Boolean,
        isCachedOnly: Boolean
    ): Typeface? =
        if (isCachedOnly) ResourcesCompat.getCachedFont(context, id)
        else ResourcesCompat.getFont(context, id, value, style, callback)
}
