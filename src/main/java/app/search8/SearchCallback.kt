package app.search8

/**
 * Told the outcome of the AI search setup: success, and a message ("success", or the failure's
 * message, which may be null).
 */
fun interface SearchCallback {
    fun invoke(success: Boolean, message: String?)
}
