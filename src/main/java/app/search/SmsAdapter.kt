package app.search

/**
 * Hears that a search action preference changed.
 */
fun interface SmsAdapter {
    fun onPreferenceChanged(key: String)
}
