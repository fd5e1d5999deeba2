package app.work

/** Work that a scheduler runs when its time comes. */
fun interface ScheduledWork {
    fun execute()
}
