// AppCompat's shared drawable manager as the tinted attribute reader (app.camera.compat.CompatHelper)
// names it; it hands on to AppCompatResources.
package n

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

object ResourceCache {
    @JvmStatic
    fun get(): ResourceCache = this

    val manager = Manager

    object Manager {
        /** The drawable [resId], tinted as AppCompat does; [failIfNotKnown] changes nothing here. */
        fun getDrawable(resId: Int, context: Context, failIfNotKnown: Boolean): Drawable? =
            AppCompatResources.getDrawable(context, resId)
    }
}
