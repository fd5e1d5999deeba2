/*
 * Glide listener whose behaviour depends on type. For type 0, a failed load makes the ListItem's
 * entry load its icon into the image view instead. For other types, a successful load sets a
 * separately held Drawable as the view's foreground. Both callbacks return false, so Glide still
 * runs its normal target handling.
 */
package app.finder.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.finder.json.MultiImageHolder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.finder.model.ListItem

class IconLoadListener(
    val type: Int,
    val attachedContext: Any?,
    val detachedContext: Any?,
) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        when (type) {
            0 -> {
                (attachedContext as ListItem).entry.loadIcon(MultiImageHolder(detachedContext as AppCompatImageView, 14, 0.toByte()))
            }
        }
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        // Type 0 does nothing on success. Other types set detachedContext, which may be null, as
        // the foreground, not the loaded resource.
        when (type) {
            0 -> {
            }
            else -> {
                (attachedContext as ImageView).setForeground(detachedContext as Drawable?)
            }
        }
        return false
    }

}
