package app.finder.search

import app.finder.json.MultiImageHolder

/**
 * Hears each batch of finder results a search logs.
 */
fun interface FinderCallback {
    fun onLogEvent(holder: MultiImageHolder?)
}
