package app.tracking

/**
 * A named event paired with a mutable map of its values.
 */
data class CacheEvent(val eventName: String, val value: HashMap<Any?, Any?>)
