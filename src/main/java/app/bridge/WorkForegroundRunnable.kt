/*
 * Holds only a prefixed WorkManager log tag, shared through its companion object.
 */
package app.bridge

import androidx.work.Logger

abstract class WorkForegroundRunnable {

    companion object {
        @JvmField
        val TAG: String = Logger.tagWithPrefix("WorkForegroundRunnable")
    }
}
