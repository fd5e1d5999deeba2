// Small replacement for Firebase datatransport's stored event (not served): its row id, context and event.
package persistence

import transport.BackendEntry

class PersistedEvent(val id: Long, val transportContext: BackendEntry, val event: Event) {
    /** The event's payload and metadata. */
    class Event(val payload: String?, val metadata: Map<String, String> = emptyMap()) {
        fun toBuilder() = Builder(payload, LinkedHashMap(metadata))
    }

    class Builder(private val payload: String?, private val metadata: MutableMap<String, String>) {
        fun addMetadata(key: String, value: String) = apply { metadata[key] = value }
        fun build() = Event(payload, metadata)
    }
}
