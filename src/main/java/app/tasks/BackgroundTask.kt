package app.tasks

import android.app.Activity
import android.app.ProgressDialog
import app.finder.startup.UpdateTask

/**
 * Runs an update task off the main thread (kind 9, the privacy revoke) and closes its progress
 * dialog on the activity's thread when it is done.
 */
class BackgroundTask(
    private val task: UpdateTask,
    private val dialog: ProgressDialog,
    private val activity: Activity?,
    private val kind: Int
) : Runnable {
    override fun run() {
        try {
            task.run()
        } finally {
            activity?.runOnUiThread { dialog.dismiss() }
        }
    }
}
