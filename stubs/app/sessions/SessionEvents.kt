// Small replacement for Firebase sessions' event encoder (firebase-sessions is not served): the event as JSON.
package app.sessions

import org.json.JSONObject

object SessionEvents {
    fun interface Encoder {
        fun encode(event: SessionEvent): String
    }

    @JvmField
    val SESSION_EVENT_ENCODER = Encoder { event ->
        JSONObject()
            .put("event_type", "SESSION_START")
            .put("session_data", JSONObject()
                .put("session_id", event.sessionId)
                .put("first_session_id", event.firstSessionId)
                .put("session_index", event.sessionIndex)
                .put("event_timestamp_us", event.timestampUs))
            .toString()
    }
}
