package app.bridge

import app.work.WorkLogger

abstract class WorkForegroundRunnable {

    companion object {
        /**
         * Log tag carrying the work logger's prefix, shared through the companion.
         */
        @JvmField
        val TAG: String = WorkLogger.tagWithPrefix("WorkForegroundRunnable")
    }
}
