package io.branch.search.internal.ui

import android.graphics.drawable.Drawable

/**
 * The icons already loaded, by key (the package, component and user of an app icon), so a list
 * scrolled back and forth does not load them again.
 */
interface DrawableCache {
    operator fun get(key: String): Drawable?
    fun put(key: String, drawable: Drawable)
    operator fun set(key: String, drawable: Drawable) = put(key, drawable)
    fun clear()
}
