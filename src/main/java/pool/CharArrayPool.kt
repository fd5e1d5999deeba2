package pool

/** Char buffers kept for reuse, up to a total size; AdCache.recycle returns buffers into it. */
object CharArrayPool {
    @JvmStatic
    val instance: CharArrayPool
        get() = this

    @JvmField
    var charsTotal = 0

    @JvmField
    val maxCharsInPool = 2 * 1024 * 1024

    @JvmField
    val arrays = ArrayDeque<CharArray>()
}
