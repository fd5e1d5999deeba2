package app.tracking

/**
 * A named event paired with a mutable map of its values, queued until OneTrack is ready.
 */
data class CacheEvent(@JvmField val eventName: String?, @JvmField val properties: HashMap<String, Any?>)
