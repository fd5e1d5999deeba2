package app.bridge

import androidx.work.Logger as WorkLogger

abstract class WorkForegroundRunnable {

    companion object {
        /**
         * Log tag carrying the work logger's prefix, shared through the companion.
         */
        @JvmField
        val TAG: String = WorkLogger.tagWithPrefix("WorkForegroundRunnable")
    }
}
