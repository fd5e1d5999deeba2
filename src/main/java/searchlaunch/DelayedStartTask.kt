package searchlaunch

import app.search8.SearchLaunchHandler

/**
 * Posted 500 ms after the search activity's first resume (kind 0): shows the pending guide
 * dialog (privacy, AI answer, local RAG or hint) once the screen has settled.
 */
class DelayedStartTask(private val handler: SearchLaunchHandler, private val kind: Int) : Runnable {
    override fun run() {
        if (handler.paused) {
            return
        }
        handler.showGuideDialogsIfNeeded()
    }
}
