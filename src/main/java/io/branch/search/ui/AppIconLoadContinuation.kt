package io.branch.search.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import io.branch.search.ui.Image.AppIcon

/**
 * Loads an [AppIcon] into the view, falling back to the placeholder.
 */
internal suspend fun AppIcon.load(
    imageView: ImageView,
    placeHodler: Drawable?
) {
    // create key
    val key = "${componentName.packageName}::" +
        "${componentName.className}::" +
        "${user.hashCode()}"

    // A null load result falls back to the placeholder. The key has the form
    // "package::class::userHash".
    imageView.setImageDrawable(loadAppIcon(ioDispatcher, componentName, user, key) ?: placeHodler)
}
