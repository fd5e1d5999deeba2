package app.finder.holder

import app.finder.startup.UpdateTask

/**
 * Holds the update task in progress, if any.
 */
object StartupStateHolder {
    @JvmField
    var task: UpdateTask? = null

    @JvmStatic
    fun get(): Any? = task
}
