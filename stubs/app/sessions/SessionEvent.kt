// Small replacement for Firebase sessions' session event (firebase-sessions is not served).
package app.sessions

class SessionEvent(val sessionId: String, val firstSessionId: String, val sessionIndex: Int, val timestampUs: Long)
