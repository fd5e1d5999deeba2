package app.finder.startup

/**
 * A pending update of the app's data that the privacy revoke waits for, behind a progress dialog.
 */
fun interface UpdateTask {
    fun run()
}
