package app.finder.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.finder.json.MultiImageHolder
import feature.registry.ImageResource
import imageloader.ImageLoadListener
import imagetarget.DataSource
import listmodel.ListItem

/**
 * Behaviour depends on type, and so does the meaning of attachedContext and detachedContext.
 */
class IconLoadListener(
    val type: Int,
    val attachedContext: Any?,
    val detachedContext: Any?,
) : ImageLoadListener {
    override fun onLoadFailed(bitmap: ImageResource?, target: DataSource): Boolean {
        when (type) {
            // Type 0 falls back to loading the entry's own icon into the image view.
            0 -> {
                (attachedContext as ListItem).actionEntry.loadIcon(MultiImageHolder(detachedContext as AppCompatImageView, 14, 0.toByte()))
            }
        }
        return false
    }

    override fun onResourceReady(dataSource: Int, entity: Any?, model: Any) {
        // On success, type 0 does nothing. Other types set detachedContext as the foreground of
        // attachedContext.
        when (type) {
            0 -> {
            }
            else -> {
                (attachedContext as ImageView).setForeground(detachedContext as Drawable?)
            }
        }
    }

}
