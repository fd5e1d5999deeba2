// Stand-in for the Measurement SDK's flag names (see AppMeasurement: Config.isEnabled is false
// for every flag).
package app.flags

object ExperimentFlags {
    @JvmField
    val TRIGGER_NOTIFICATIONS = "measurement.config.notify_trigger_uris_on_backgrounded"
}
