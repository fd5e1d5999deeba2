/*
 * Implements DrawableCache over an Android LruCache that counts entries, so once maxSize drawables
 * (100 by default) are held, adding one evicts the least recently used.
 */
package io.branch.search.internal.ui

import android.graphics.drawable.Drawable
import android.util.LruCache

/**
 * The library's [DrawableCache]: the most recently used [maxSize] drawables.
 */
internal class DefaultDrawableCache(maxSize: Int = 100) : DrawableCache {
    private val cache = LruCache<String, Drawable>(maxSize)

    override operator fun get(key: String): Drawable? = cache.get(key)

    override fun put(key: String, drawable: Drawable) {
        cache.put(key, drawable)
    }

    override fun clear() = cache.evictAll()
}
