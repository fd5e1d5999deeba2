/*
 * Tells whether the code is running in the app's main process. It compares the current process
 * name with the process name declared in the application info, and returns true only when the two
 * strings are equal.
 */
package app.bridge

import android.app.Application
import android.content.Context
import app.work.ContactHashes
import androidx.work.Logger

object ProcessUtils {
    private val TAG = Logger.tagWithPrefix("ProcessUtils")

    fun isMainProcess(context: Context, configuration: ContactHashes): Boolean {
        val currentProcessName = Application.getProcessName()
        val mainProcessName = context.getApplicationInfo().processName
        return currentProcessName.equals(mainProcessName)
    }
}
