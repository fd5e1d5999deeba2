package app.recorder

/** Holds an activity's lifecycle state and reads it again when posted. */
fun interface ActivityLifecycleHolder {
    fun refresh()
}
