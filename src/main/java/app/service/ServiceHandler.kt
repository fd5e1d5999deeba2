package app.service

/** A handler registered for one service type. */
interface ServiceHandler {
    /** Takes the values kept under [key], e.g. a session's rollout assignments. */
    fun handle(key: String, values: List<Any>)
}
