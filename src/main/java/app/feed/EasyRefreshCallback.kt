package app.feed

/**
 * Brings the search input back once a refresh is done: its text is selected and the keyboard
 * shown.
 */
interface EasyRefreshCallback {
    fun selectAllAndShow()
}
