package io.branch.search.internal.analytics

/**
 * Remembers when the current SDK version and app key were first seen: each call records the
 * earlier of the stored time and the given one, and returns it.
 */
internal interface TimestampResolver {
    fun resolveSdkTimestamp(timestamp: Long): Long
    fun resolveKeyTimestamp(timestamp: Long): Long
}
