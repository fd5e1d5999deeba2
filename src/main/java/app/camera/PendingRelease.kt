package app.camera

/** A resource whose release was deferred to a later pass. */
fun interface PendingRelease {
    fun release()
}
