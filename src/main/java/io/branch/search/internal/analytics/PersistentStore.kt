/*
 * Defines a keyed state store that turns its state into JSON and saves it through a
 * TrackingCallback under storageKey.
 */
package io.branch.search.internal.analytics

import org.json.JSONObject

internal interface PersistentStore {

    /**
     * Defaults to key unless an implementation overrides it.
     */
    val storageKey get() = key
    val key: String
    val storage: TrackingCallback?
    val state: Map<String, Any?>

    fun store(
        key: String,
        value: Any?,
        postStored: (PersistentStore) -> Unit = {}
    )

    fun toJson(): JSONObject

    fun load(): Map<String, Any?>

    fun clear()
    fun clearParsed()

    fun persist() {
        val payload = toJson()
        // An empty JSON object is not saved, so persist writes nothing when toJson yields no
        // entries.
        if (payload.length() > 0) {
            storage?.saveContent(storageKey, payload.toString())
        }
    }

    fun isEmpty() = state.isEmpty()
}
