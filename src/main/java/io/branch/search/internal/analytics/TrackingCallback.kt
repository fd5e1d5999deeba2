package io.branch.search.internal.analytics

/**
 * Where the analytics buffers persist their entries, one line each, by buffer key.
 */
internal interface TrackingCallback {
    fun saveContent(key: String, content: String)
    fun readLines(key: String, handleLine: (String) -> Unit)
    fun deleteEntries(keys: List<String>)
}
