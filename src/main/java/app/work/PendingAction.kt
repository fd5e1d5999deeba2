package app.work

/** An action kept until it is posted and performed. */
fun interface PendingAction {
    fun perform()
}
