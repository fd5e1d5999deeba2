// Stand-in for the Google Measurement SDK's session manager host (the SDK's internals are not
// served): it hands the session code its runtime, log, session state and event log.
package app.flags

import android.os.Bundle

open class MeasurementHost(@JvmField val measurement: AppMeasurement) {
    fun checkOnWorkerThread() {}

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
