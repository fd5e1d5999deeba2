package app.search.ui

import app.privacy.StartupTask
import app.thread2.ThreadPools

/**
 * The search controller's posted steps, selected by [kind]: 0 records the granted permissions
 * (each open and new intent) on the main thread, as that step may apply a deferred query to the
 * views, 1 reads the advertising id once GAID is enabled, 2 sets up the
 * controller's engine resources, 3 shows the pending guide dialog once the agreement screen has
 * settled.
 */
class TaskRunnable(private val controller: UiController, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> ThreadPools.mainHandler.handler.post { controller.recordPermissionState() }
            1 -> StartupTask(10).run()
            2 -> controller.releaseResources()
            else -> if (!controller.paused) controller.showGuideDialogsIfNeeded()
        }
    }
}
