package app.callback

import android.graphics.Typeface
import android.util.LruCache

/**
 * The typefaces already loaded, by request key: the synchronous and the asynchronous requests'.
 */
object TypefaceCaches {
    @JvmField
    val typefaceRequestCache = LruCache<String, Typeface>(16)

    @JvmField
    val asyncTypefaceCache = LruCache<String, Typeface>(16)
}
