// Stand-in for the Google Measurement SDK's session manager host (the SDK's internals are not
// served): it hands the session code its runtime, log, session state and event log.
package app.flags

import android.os.Bundle

open class MeasurementHost(@JvmField val measurement: AppMeasurement) {
    fun checkOnWorkerThread() {}

    fun checkThread() = measurement.sessionState.checkThread()

    fun preferences(): SessionState = measurement.sessionState

    @JvmField var backgrounded = false

    val service: Any
        get() = measurement

    @JvmField val sessionTracker = SessionTracker()

    /** Keeps the engagement time last recorded; pendingTask is the scheduled recording. */
    class SessionTracker {
        @JvmField var lastRecordedTime = 0L
        @JvmField val pendingTask = PendingTask()

        fun recordTime(elapsedTime: Long, force: Boolean, background: Boolean): Boolean {
            lastRecordedTime = elapsedTime
            return true
        }
    }

    class PendingTask {
        @Volatile
        var cancelled = false
            private set

        fun cancel() {
            cancelled = true
        }
    }

    fun checkInitialized() = AppMeasurement.checkInitialized(measurement)

    fun sessionState(): SessionState = measurement.sessionState

    fun logger(): SessionLogger = measurement.logger

    fun eventLogger(): EventLog = EventLog(measurement.logger)

    /** Events and user properties only go to the log: the stand-in sends nothing. */
    class EventLog(private val logger: SessionLogger) {
        fun setProperty(time: Long, value: Any?, origin: String, name: String) {
            logger.verbose.logValue(value, "Setting user property $name ($origin)")
        }

        fun logEvent(time: Long, params: Bundle, origin: String, name: String) {
            logger.verbose.logValue(params, "Logging event $name ($origin)")
        }
    }
}
