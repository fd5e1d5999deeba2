/*
 * Sets a shortcut's icon on an ImageView, trying in turn a shared cache, the shortcut handler on
 * the IO dispatcher, the caller's fallback, the app's launch icon and finally a default apps
 * drawable.
 */
package io.branch.search.ui

import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import io.branch.search.internal.ShortcutHandler
import kotlinx.coroutines.withContext

internal suspend fun Image.Shortcut.loadShortcutIcon(target: ImageView, fallback: Drawable?, sh: ShortcutHandler) {
    // Because the key combines package, user hash code and shortcut id, the same shortcut for two
    // users is cached under separate entries.
    val key = "$packageId::${user.hashCode()}::$shortcutId"
    cache[key]?.let {
        target.setImageDrawable(it)
        return
    }

    val drawable = withContext(ioDispatcher) {
        sh.loadShortcutDrawable(context.context, shortcutId, packageId, user)
    }

    drawable?.let {
        // Adaptive icons are still shown but are never stored in the cache.
        if (it !is AdaptiveIconDrawable) {
            cache[key] = it
        }
        target.setImageDrawable(it)
        return
    }

    // shortcut missing or has no icon, fall back to the given drawable, then the application icon.
    fallback?.let {
        target.setImageDrawable(it)
        return
    }

    val component = context.getLaunchComponent(packageId, user)
    // Uses the same cache key as the shortcut path. A missing launch component or a null icon
    // leads to the default drawable.
    val appIcon = component?.let { loadAppIcon(ioDispatcher, it, user, key) }
    target.setImageDrawable(appIcon ?: context.getDrawable(R.drawable.branch_ic_apps))
}
